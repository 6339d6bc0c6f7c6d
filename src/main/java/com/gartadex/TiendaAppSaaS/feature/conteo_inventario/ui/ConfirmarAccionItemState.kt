package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

/** Confirmación de una acción sobre un ítem del conteo. */
data class ConfirmarAccionItemState(
    val accion: AccionItemConteo,
    val itemId: Long,
    val productoNombre: String,
    val registro: ConteoRegistroResponse? = null,
    val totalRegistros: Int = 0,
    val desdeProducto: Boolean = false,
    val error: String? = null,
    val isSubmitting: Boolean = false
)
