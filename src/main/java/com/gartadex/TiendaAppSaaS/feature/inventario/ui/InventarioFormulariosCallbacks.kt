/*
 * Groups the adjustment, transfer and product-selection callbacks into one value; each defaults to
 * a no-op, so callers set only those they handle.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

data class InventarioFormulariosCallbacks(
    val onVolver: () -> Unit = {},
    val onUpdateAjuste: ((AjusteFormState) -> AjusteFormState) -> Unit = {},
    val onConfirmarAjuste: () -> Unit = {},
    val onOrigen: (Long) -> Unit = {},
    val onDestino: (Long) -> Unit = {},
    val onAbrirSelectorProducto: () -> Unit = {},
    val onLimpiarProducto: () -> Unit = {},
    val onPresentacion: (Long) -> Unit = {},
    val onCantidad: (String) -> Unit = {},
    val onObservacion: (String) -> Unit = {},
    val onConfirmarTransferencia: () -> Unit = {},
    val onBuscarProducto: (String) -> Unit = {},
    val onElegirProducto: (TransProductoUi) -> Unit = {},
    val onVolverATransferencia: () -> Unit = {},
)
