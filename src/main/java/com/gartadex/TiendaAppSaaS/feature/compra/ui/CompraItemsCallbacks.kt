package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse

/** Agrupa los callbacks de edición de ítems. */
data class CompraItemsCallbacks(
    val onUpdateLinea: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit = {},
    val onAbrirSelectorProducto: () -> Unit = {},
    val onQuitarProducto: () -> Unit = {},
    val onSeleccionarPresentacion: (PresentacionProductoResponse) -> Unit = {},
    val onQuitarPresentacion: () -> Unit = {},
    val onSeleccionarPresentacionBonif: (PresentacionProductoResponse?) -> Unit = {},
    val onAgregarLinea: () -> Unit = {},
    val onEliminarLinea: (Long) -> Unit = {},
    val onAbrirSelectorProductoB: () -> Unit = {},
    val onQuitarProductoB: () -> Unit = {},
    val onSeleccionarPresentacionB: (PresentacionProductoResponse) -> Unit = {},
    val onAgregarDraftGrupal: (Boolean) -> Unit = {},
    val onEliminarDraftGrupal: (Long) -> Unit = {},
)
