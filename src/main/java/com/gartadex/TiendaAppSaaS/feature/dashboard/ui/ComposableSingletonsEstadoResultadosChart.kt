/*
 * Keeps composable samples that render EstadoResultadosChart from a ResumenFinanciero built by
 * ResumenFinanciero.vacio, with sales, cost of sales, expenses and net result overridden through
 * copy. Two samples are each paired with a second lambda that passes the sample itself to
 * AppSurface as its content. The third is a loss case with no AppSurface wrapper in this object.
 * All three are drawn at 520 dp wide.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

import kotlinx.datetime.LocalDate

@Suppress("unused", "ObjectPropertyName", "ClassName")
object `ComposableSingletons$EstadoResultadosChartKt` {
    /**
     * The net figure adds up from the inputs: 48750 minus 29310.50 minus 7820 gives 11619.50.
     */
    internal val `lambda$-118526521`: @Composable (() -> Unit) = {
        val financiero = ResumenFinanciero.vacio(LocalDate(2026, 10, 19)).copy(
                ventasTotal = Decimal("48750"),
                costoVentas = Decimal("29310.50"),
                gastos = Decimal("7820"),
                utilidadNeta = Decimal("11619.50"),
              )
        EstadoResultadosChart(
          resumen = financiero,
          modifier = Modifier.width(520.dp).padding(Dimens.spaceExtraLarge),
        )
      }

    /**
     * Hands the sample above to AppSurface unchanged, so the chart gets its padding inside the
     * surface.
     */
    internal val `lambda$-1491085144`: @Composable (() -> Unit) = {
        AppSurface(content = `lambda$-118526521`)
      }

    /**
     * The inputs match the first sample, but utilidadNeta is 12619.50 here instead of 11619.50.
     */
    internal val `lambda$-1747029795`: @Composable (() -> Unit) = {
        val financiero = ResumenFinanciero.vacio(LocalDate(2026, 10, 19)).copy(
                ventasTotal = Decimal("48750"),
                costoVentas = Decimal("29310.50"),
                gastos = Decimal("7820"),
                utilidadNeta = Decimal("12619.50"),
              )
        EstadoResultadosChart(
          resumen = financiero,
          modifier = Modifier.width(520.dp).padding(Dimens.spaceExtraLarge),
        )
      }

    /**
     * Wraps the second sample in AppSurface the same way the first wrapper does.
     */
    internal val `lambda$-1876131010`: @Composable (() -> Unit) = {
        AppSurface(content = `lambda$-1747029795`)
      }

    /**
     * Loss case: 18400 minus 14200 minus 9800 gives the negative -5600 set as utilidadNeta. This
     * sample has no padding modifier.
     */
    internal val `lambda$712133929`: @Composable (() -> Unit) = {
        val financiero = ResumenFinanciero.vacio(LocalDate(2026, 10, 19)).copy(
                ventasTotal = Decimal("18400"),
                costoVentas = Decimal("14200"),
                gastos = Decimal("9800"),
                utilidadNeta = Decimal("-5600"),
              )
        EstadoResultadosChart(
          resumen = financiero,
          modifier = Modifier.width(520.dp),
        )
      }
}
