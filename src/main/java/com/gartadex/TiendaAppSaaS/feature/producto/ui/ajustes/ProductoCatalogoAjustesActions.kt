/*
 * Bundles nine parameterless callbacks into one value; each defaults to an empty lambda, so a
 * caller can pass only the handlers it needs and the rest do nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes

data class ProductoCatalogoAjustesActions(
    val onRecalcular: () -> Unit = {},
    val onPedirRecarga: () -> Unit = {},
    val onConfirmarRecarga: () -> Unit = {},
    val onCancelarRecarga: () -> Unit = {},
    val onDescargarImagenes: () -> Unit = {},
    val onCancelarDescarga: () -> Unit = {},
    val onCerrarResultadoDescarga: () -> Unit = {},
    val onVerSinImagen: () -> Unit = {},
    val onCerrarSinImagen: () -> Unit = {}
)
