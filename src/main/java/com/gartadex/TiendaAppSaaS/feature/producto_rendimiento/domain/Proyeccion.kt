package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain

/**
 * Proyección de ventas con valor esperado, cota baja y cota alta sobre [diasVentana] días.
 * `intermitente` marca una proyección con pocos días con venta.
 */
data class Proyeccion(
    val esperada: Double,
    val baja: Double,
    val alta: Double,
    val intermitente: Boolean,
    val diasConVenta: Int,
    val diasVentana: Int,
    val muestras: Int,
)
