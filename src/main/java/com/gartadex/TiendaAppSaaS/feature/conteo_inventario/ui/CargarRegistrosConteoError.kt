/*
 * Shows a failed registered-products load in the UI state, unless a newer request has replaced it.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

internal fun ConteosViewModel.cargarRegistrosConteoError(ticket: Int, e: BackendException) {
    if (ticket !=productosRegGeneracion) return
    // A plan-limit error also opens a dialog, and the inline list error below is still set.
    if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
    val msg = e.mensaje.ifBlank { "No se pudieron cargar los registros" }
    _uiState.update { s ->
        s.copy(
            productosRegistrados = s.productosRegistrados.copy(error = msg)
        )
    }
}
