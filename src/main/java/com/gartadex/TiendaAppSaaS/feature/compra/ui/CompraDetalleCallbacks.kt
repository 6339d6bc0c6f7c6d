/*
 * Bundles the handlers and flags a purchase-detail screen receives; every field has a default, so
 * callers pass only the callbacks they need.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

data class CompraDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onTab: (CompraDetalleTab) -> Unit = {},
    val onVerProducto: ((Long) -> Unit)? = null,
    val puedeVerProducto: Boolean = false,
    val acciones: AccionesCompraCallbacks = AccionesCompraCallbacks(),
    val revision: CompraRevisionCallbacks = CompraRevisionCallbacks()
)
