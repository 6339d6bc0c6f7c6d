package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

/**
 * Acciones de la vista de detalle del proveedor.
 */
data class ProveedorDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onEditar: () -> Unit = {},
    val onEliminar: () -> Unit = {},
    val onEliminarFisico: () -> Unit = {},
    val onGestionarContactos: () -> Unit = {},
    val onVerCompras: () -> Unit = {},
)
