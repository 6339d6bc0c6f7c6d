/*
 * Holds four composable lambdas as fixed values in one object. Two render the chart title labels
 * through AppText, and two build sample SerieFinancieraPunto lists and pass them to
 * TendenciaFinancieraCard. The object initializes each lambda once, so every caller reuses the
 * same instance.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SerieFinancieraPunto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

internal object ComposableSingletonsTendenciaFinancieraChartKt {
    internal val lambda389499298: @Composable () -> Unit =
        @Composable {
            AppText("Ventas contra gastos")
        }

    internal val lambda223723339: @Composable () -> Unit =
        @Composable {
            AppText("Utilidad neta")
        }

    // Vista previa con datos diarios de ejemplo
    internal val lambda829486280: @Composable () -> Unit =
        @Composable {
            // Each point has a different date, a matching label and three nonzero Decimal amounts.
            val puntos =
                listOf(
                    SerieFinancieraPunto(LocalDate(2026, 10, 19), "19/10", Decimal("4200"), Decimal("2450"), Decimal("900")),
                    SerieFinancieraPunto(LocalDate(2026, 10, 20), "20/10", Decimal("3100"), Decimal("1900"), Decimal("1600")),
                    SerieFinancieraPunto(LocalDate(2026, 10, 21), "21/10", Decimal("5800"), Decimal("3400"), Decimal("700")),
                )
            // Omits the third argument, so the card uses its default for it.
            TendenciaFinancieraCard(puntos, Modifier.width(760.dp))
        }

    // Vista previa con datos por hora de ejemplo
    internal val lambda655050994: @Composable () -> Unit =
        @Composable {
            // Both points share one date and differ only in label and first amount; the other two
            // amounts are zero.
            val puntos =
                listOf(
                    SerieFinancieraPunto(LocalDate(2026, 10, 19), "09:00", Decimal("1200"), Decimal.ZERO, Decimal.ZERO),
                    SerieFinancieraPunto(LocalDate(2026, 10, 19), "10:00", Decimal("2400"), Decimal.ZERO, Decimal.ZERO),
                )
            // Passes true as the third argument, unlike the daily preview.
            TendenciaFinancieraCard(puntos, Modifier.width(480.dp), true)
        }
}
