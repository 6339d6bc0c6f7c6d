/*
 * Holds fixed composable lambdas for the client filter dialog: one renders ClienteFiltroDialog
 * with sample data, the other renders the "Cancelar" label for a row. Both are vals on an object,
 * so each lambda is created once and shared by every caller.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Lambdas composables reutilizables del diálogo de filtro de clientes
 * (vista previa del diálogo y texto del botón de cancelar).
 */
internal object ComposableSingletonsClienteFiltroDialog {

    /**
     * The sample draft turns both toggles on and sorts by SALDO descending (ordenAsc = false). The
     * second segment has a null colour, covering the no-colour case. The callbacks are remembered
     * no-ops, so interacting with the dialog changes nothing.
     */
    val lambda461443650: @Composable () -> Unit = {
        ClienteFiltroDialog(
            draft = ClienteFiltroDraft(
                incluirInactivos = true,
                pendienteCobro = true,
                orden = ClienteOrden.SALDO,
                ordenAsc = false,
            ),
            segmentos = listOf(
                SegmentoUbicacionComboResponse(1, "ZONA 1", "#1E88E5"),
                SegmentoUbicacionComboResponse(2, "MERCADO", null),
            ),
            onDraftChange = remember { { _: ClienteFiltroDraft -> } },
            onDismiss = remember { {} },
            onLimpiar = remember {
                {}
            },
            onAplicar = remember {
                {}
            },
        )
    }

    /**
     * The RowScope receiver lets this lambda be passed where row content is expected.
     */
    val lambda1623349505: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Cancelar",
        )
    }
}
