package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Permisos de la pantalla de productos.
 */
data class PermisosProductos(
    val verCostos: Boolean,
    val exportar: Boolean,
    val verDetalle: Boolean,
    val crear: Boolean = false,
)
