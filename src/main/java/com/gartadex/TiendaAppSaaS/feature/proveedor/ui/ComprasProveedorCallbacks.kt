package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

/**
 * Callbacks del panel "Compras del proveedor".
 */
data class ComprasProveedorCallbacks(
    val onVolver: () -> Unit = {},
    val onVerCompra: (Long) -> Unit = {},
    val onPagina: (Int) -> Unit = {},
    val onRecargar: () -> Unit = {},
)
