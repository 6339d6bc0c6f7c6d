/*
 * Holds the capture dialog's event handlers, each defaulting to a no-op lambda, so a caller can
 * wire only the events it needs.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

data class ConteoCapturaDialogCallbacks(
    val onCantidad: (String) -> Unit = {},
    val onPresentacion: (Long?) -> Unit = {},
    val onMoverPresentacion: (Int) -> Unit = {},
    val onBodega: (Long?) -> Unit = {},
    val onAlternarCostos: () -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onConfirmar: () -> Unit = {},
    val onCerrar: () -> Unit = {}
)
