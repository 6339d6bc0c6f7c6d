package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

// Error de carga de la lista de bodegas. Un 403 marca el acceso como denegado;
// el resto muestra el mensaje.
private fun InventarioViewModel.manejarErrorBodegas(
    ticket: Int,
    e: BackendException,
) {
    if (ticket != bodegasGeneracion) return
    // A plan-limit error shows the dialog and still goes on to the 403 or message handling.
    if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
    if (e.statusCode == 403) {
        _uiState.update { it.copy(accesoDenegado = true) }
    } else {
        // A blank backend message falls back to the default text.
        val mensaje = e.mensaje.ifBlank { "No se pudo cargar la lista de bodegas" }
        _uiState.update { it.copy(errorBodegas = mensaje) }
    }
}
