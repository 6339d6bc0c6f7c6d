/*
 * Supplies fixed pieces for the quotations screen and four sample renderings of
 * CotizacionesContent, each with a default CotizacionesActions. Two samples share
 * cotizacionesEjemplo() and differ only in the trailing boolean. The other two cover a loaded
 * state filtered by status alone and a copy of the sample with client and date filters applied.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CambiarClienteDialogState
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

// Shared composable lambdas used by the quotations screen and its previews.
object `ComposableSingletons$CotizacionesScreenKt` {

    /**
     * Ignores the Modifier it receives and emits nothing.
     */
    internal val `lambda$518616870`: @Composable (Modifier) -> Unit = {}

    internal val `lambda$876833794`: @Composable RowScope.() -> Unit = {
        AppText("Limpiar")
    }

    internal val `lambda$_690015795`: @Composable () -> Unit = {
        CotizacionesContent(cotizacionesEjemplo(), CotizacionesActions(), true)
    }

    internal val `lambda$254634240`: @Composable () -> Unit = {
        CotizacionesContent(cotizacionesEjemplo(), CotizacionesActions(), false)
    }

    /**
     * Starts from a bare state with only the date, cargado and the ACEPTADA filter set, so every
     * other field keeps its default.
     */
    internal val `lambda$_1059347664`: @Composable () -> Unit = {
        CotizacionesContent(
            CotizacionesUiState(
                LocalDate(2026, 11, 6),
                cargado = true,
                filtroEstado = EstadoCotizacion.ACEPTADA,
            ),
            CotizacionesActions(),
            true,
        )
    }

    /**
     * Copies the sample state with client 3 and the 2026-11-01 to 2026-11-06 range, and sets
     * clienteDialog to a default CambiarClienteDialogState.
     */
    internal val `lambda$1543224202`: @Composable () -> Unit = {
        CotizacionesContent(
            cotizacionesEjemplo().copy(
                clienteId = 3L,
                clienteNombre = "Ferreter\u00eda El Martillo",
                fechaDesde = "2026-11-01",
                fechaHasta = "2026-11-06",
                clienteDialog = CambiarClienteDialogState(),
            ),
            CotizacionesActions(),
            true,
        )
    }
}
