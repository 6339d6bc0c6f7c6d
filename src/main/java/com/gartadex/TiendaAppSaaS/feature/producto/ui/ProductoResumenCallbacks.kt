/*
 * Groups three optional actions, each defaulting to a no-op lambda.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

data class ProductoResumenCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onVerDetalleCompleto: () -> Unit = {}
)
