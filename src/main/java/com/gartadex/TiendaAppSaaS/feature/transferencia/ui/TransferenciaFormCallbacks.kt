/*
 * Groups into one value the handlers a form calls on user input, such as Long ids, String text, a
 * chosen TransProductoUi, an Int line and argument-free actions.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi

/**
 * Each handler defaults to an empty lambda, so callers pass only the ones they need. Equality
 * compares lambda references, so rebuilt lambdas give an unequal instance.
 */
data class TransferenciaFormCallbacks(
    val onVolver: () -> Unit = {},
    val onOrigen: (Long) -> Unit = {},
    val onDestino: (Long) -> Unit = {},
    val onMotivo: (String) -> Unit = {},
    val onReferencia: (String) -> Unit = {},
    val onObservacion: (String) -> Unit = {},
    val onReintentarBodegas: () -> Unit = {},
    val onAbrirBuscador: () -> Unit = {},
    val onCerrarBuscador: () -> Unit = {},
    val onBuscar: (String) -> Unit = {},
    val onReintentarProductos: () -> Unit = {},
    val onElegirProducto: (TransProductoUi) -> Unit = {},
    val onLimpiarEditor: () -> Unit = {},
    val onPresentacion: (Long) -> Unit = {},
    val onCantidad: (String) -> Unit = {},
    val onAgregarLinea: () -> Unit = {},
    val onQuitarLinea: (Int) -> Unit = {},
    val onGuardar: () -> Unit = {},
)
