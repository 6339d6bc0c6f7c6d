/*
 * Holds reusable composable lambdas for previewing the cash-opening screen, built once as fields
 * of a singleton object. The button lambdas only render a fixed label. screenContent places
 * cardsContent on the theme's surface color, and cardsContent builds fixed sample data and passes
 * it to SaldoEsperadoCard and MontoAperturaCard in a padded, spaced column.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.PreparacionAperturaResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * The RowScope receivers on the button lambdas are never used in their bodies, so that lint
 * warning is suppressed for the whole object.
 */
@Suppress("UnusedReceiverParameter")
internal object ComposableSingletonsAbrirCajaContent {
    /**
     * A do-nothing row slot, for a parameter that needs a row content lambda but should render
     * nothing.
     */
    internal val emptyRowContent: @Composable RowScope.() -> Unit = {}

    internal val reintentarButton: @Composable RowScope.() -> Unit = {
        AppText("Reintentar")
    }

    internal val cancelarButton: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    // Sample data for the preview: expected balance card followed by the opening amount card
    internal val cardsContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // Sample denominations add up to the initial balance: 4 × 100.00 + 5 × 20.00 = 500.00.
            val preparacion = PreparacionAperturaResponse(
                id = 1L,
                saldoEfectivoInicial = Decimal("500.00"),
                denominaciones = listOf(
                    DetalleEfectivoItem(valor = Decimal("100.00"), cantidad = 4, subtotal = Decimal("400.00")),
                    DetalleEfectivoItem(valor = Decimal("20.00"), cantidad = 5, subtotal = Decimal("100.00"))
                ),
                montoEsperadoInicial = Decimal("500.00"),
                estatusId = 12L, serverTime = "2026-10-29T21:30:00"
            )
            // Wrapping the empty callback in remember keeps the same lambda instance across
            // recompositions, so the card does not receive a new callback on each pass.
            val onUse45Click = remember { {} }
            SaldoEsperadoCard(
                preparacion,
                false,
                null,
                onUse45Click,
                false
            )

            // Read as hundredths, montoInicial 46_000 matches the counted 4 × 100.00 + 3 × 20.00 =
            // 460.00. The diferencia of -4_000 equals 46_000 minus the expected 50_000, which is
            // 500.00.
            MontoAperturaCard(
                state = AbrirCajaFormState(
                    nombreTurno = "Caja 1",
                    montoInicial = 46_000L,
                    denominaciones = listOf(
                        DetalleEfectivoItem(valor = Decimal("100.00"), cantidad = 4, subtotal = Decimal("400.00")),
                        DetalleEfectivoItem(valor = Decimal("20.00"), cantidad = 3, subtotal = Decimal("60.00")),
                    )
                ),
                diferencia = -4_000L,
                monedas = listOf(
                    DetalleEfectivoItem(valor = Decimal("100.00"), cantidad = 4, subtotal = Decimal("400.00")),
                    DetalleEfectivoItem(valor = Decimal("20.00"), cantidad = 5, subtotal = Decimal("100.00")),
                )
            )
        }
    }

    /**
     * Passes cardsContent directly as the surface content instead of wrapping it in a new lambda.
     */
    internal val screenContent: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.surface, content = cardsContent)
    }
}
