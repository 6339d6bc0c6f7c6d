package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse

/** Contenido de RecargaListaBox en el listado: la tabla con las ventas de la página actual. */
@Composable
private fun BoxScope.ListadoTabla(
    state: VentasUiState,
    actions: VentasActions,
) {
    // Remembered per actions so the table receives the same lambda across recompositions; a new
    // one is built only when actions changes.
    val abrir: (VentaResumenResponse) -> Unit = remember(actions) { { actions.abrirVenta(it.id) } }
    // Arguments are positional, so their order must match VentasTabla's parameters.
    VentasTabla(
        state.page.content,
        state.ventaAbiertaId,
        state.ventaAbiertaId != null,
        state.busquedaAplicada.isNotBlank(),
        state.hoy,
        abrir,
        Modifier.fillMaxSize(),
        state.clienteId != null,
    )
}
