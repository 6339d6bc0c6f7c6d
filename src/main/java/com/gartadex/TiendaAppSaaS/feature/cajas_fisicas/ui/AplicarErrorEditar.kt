package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

/**
 * Aterriza el fallo de carga para editar como error de edición. Se valida contra
 * edicionGeneracion para que una carga vieja no pise una nueva.
 */
internal fun CajasFisicasViewModel.aplicarErrorEditar(ticket: Int, e: BackendException) {
    if (ticket != edicionGeneracion) return
    // A blank backend message falls back to fixed text, so errorEdicion is never set empty.
    val msgError: String = e.mensaje.ifBlank { "No se pudo cargar la caja." }
    _uiState.update { s -> s.copy(isLoadingEdicion = false, edicionError = msgError) }
}
