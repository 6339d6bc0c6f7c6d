package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaResponse
import kotlinx.coroutines.flow.update

/**
 * Aterriza la caja cargada para editar en el formulario.
 *
 * El DTO queda como detalle, precarga el formulario y queda como referencia de edición.
 * Se valida contra edicionGeneracion.
 */
internal fun CajasFisicasViewModel.aplicarCajaEditada(ticket: Int, d: CajaFisicaResponse) {
    // A stale ticket returns before any write, so cargandoEdicion stays as the newer load left it.
    if (ticket != edicionGeneracion) return
    // One update writes detail, form and reference together, so no observer sees a half-loaded
    // edit.
    _uiState.update { s ->
        s.copy(
            detalle = d,
            form = d.toFormState(),
            original = d,
            isLoadingEdicion = false
        )
    }
}
