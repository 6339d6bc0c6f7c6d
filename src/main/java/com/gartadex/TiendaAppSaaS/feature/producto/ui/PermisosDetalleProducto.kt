package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Permisos por sección del detalle de producto.
 */
data class PermisosDetalleProducto(
    val verCostos: Boolean,
    val verRendimiento: Boolean,
    val verHistorialPrecios: Boolean,

    // Permisos de gestión; por defecto deshabilitados.
    val editarPresentaciones: Boolean = false,
    val quitarCodigos: Boolean = false,
    val editarProducto: Boolean = false,
    val editarExistencia: Boolean = false,
    val darDeBaja: Boolean = false,
    val eliminarFisico: Boolean = false,
    val desactivarPresentaciones: Boolean = false,
    val eliminarPresentaciones: Boolean = false,

    val crearPresentaciones: Boolean = false,
    val crearPresentacionInventario: Boolean = false,
    val crearUnidad: Boolean = false,
    val editarFotos: Boolean = false,
)
