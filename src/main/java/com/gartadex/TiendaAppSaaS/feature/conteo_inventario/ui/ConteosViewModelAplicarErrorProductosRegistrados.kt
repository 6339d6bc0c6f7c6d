package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

/**
 * Stores the failure as an inline error unless a newer load has started. A blank server message
 * gets a fixed fallback.
 */
internal fun ConteosViewModel.aplicarErrorProductosRegistrados(
    ticket: Int,
    e: BackendException,
) {
    if (ticket != productosRegGeneracion) return
    // El límite del plan no se queda solo como un `error` inline: el usuario tiene
    // que enterarse con el aviso global.
    if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
    val mensaje = e.mensaje.ifBlank { "No se pudieron cargar los productos" }
    _uiState.update { state -> state.copy(productosRegistrados = state.productosRegistrados.copy(error = mensaje)) }
}
