/*
 * Supplies the filter dialog's fixed labels and one sample CotizacionFiltroDialog built from a
 * filled-in draft, a client search state, a true flag, a null value and six no-op handlers.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CambiarClienteDialogState
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

// Shared composable lambdas used by the quotation filter dialog and its preview.
object `ComposableSingletons$CotizacionFiltroDialogKt` {

    internal val `lambda$_802411388`: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    /**
     * Takes no RowScope receiver, unlike the Cancelar label, so it fits a slot that expects a
     * plain composable.
     */
    internal val `lambda$_1810285426`: @Composable () -> Unit = {
        AppText("Personalizado")
    }

    /**
     * The draft's range from 2026-11-01 to 2026-11-06 ends on the date passed in as today. The
     * client state pairs the typed text "fer" with one suggestion, so the sample has both a query
     * and a non-empty suggestion list.
     */
    internal val `lambda$1318946137`: @Composable () -> Unit = {
        val draft = CotizacionFiltroDraft(
            fechaDesde = "2026-11-01",
            fechaHasta = "2026-11-06",
            orden = CotizacionOrden.TOTAL,
        )
        val clienteState = CambiarClienteDialogState(
            "fer",
            listOf(ClienteSugerenciaUiModel(1L, "Ferreter\u00eda El Martillo", null, "1234567-8", null)),
        )
        CotizacionFiltroDialog(
            draft,
            LocalDate(2026, 11, 6),
            true,
            clienteState,
            null,
            {},
            {},
            {},
            {},
            {},
            {},
        )
    }
}
