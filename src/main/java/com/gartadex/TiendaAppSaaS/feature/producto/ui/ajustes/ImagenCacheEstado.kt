/*
 * Groups four product image counters into one immutable value, each zero by default.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes

data class ImagenCacheEstado(
    val totalProductos: Int = 0,
    val actualizados: Int = 0,
    val sinDescarga: Int = 0,
    val sinImagenConfigurada: Int = 0
)
