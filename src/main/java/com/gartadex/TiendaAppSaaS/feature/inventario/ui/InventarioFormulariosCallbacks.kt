package com.gartadex.TiendaAppSaaS.feature.inventario.ui

/**
 * Every callback defaults to a no-op, so callers pass only the ones they use; onUpdateAjuste
 * receives a function mapping the current AjusteFormState to the next.
 */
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
) {
    /** Los nombres con que InventarioScreen arma los callbacks desde el ViewModel. */
    constructor(
        onAjusteChange: ((AjusteFormState) -> AjusteFormState) -> Unit = {},
        onConfirmarAjuste: () -> Unit = {},
        onSeleccionarOrigen: (Long) -> Unit = {},
        onSeleccionarDestino: (Long) -> Unit = {},
        onAbrirSelectorProducto: () -> Unit = {},
        onLimpiarProducto: () -> Unit = {},
        onSeleccionarPresentacion: (Long) -> Unit = {},
        onUpdateCantidad: (String) -> Unit = {},
        onUpdateObservacion: (String) -> Unit = {},
        onConfirmarTransferencia: () -> Unit = {},
        onBuscarProductoTransferencia: (String) -> Unit = {},
        onSeleccionarProductoTransferencia: (TransProductoUi) -> Unit = {},
        onCerrarProductoTransferencia: () -> Unit = {},
        onVolverALaFicha: () -> Unit,
    ) : this(
        onVolverALaFicha, onAjusteChange, onConfirmarAjuste, onSeleccionarOrigen, onSeleccionarDestino,
        onAbrirSelectorProducto, onLimpiarProducto, onSeleccionarPresentacion, onUpdateCantidad,
        onUpdateObservacion, onConfirmarTransferencia, onBuscarProductoTransferencia,
        onSeleccionarProductoTransferencia, onCerrarProductoTransferencia,
    )
}
