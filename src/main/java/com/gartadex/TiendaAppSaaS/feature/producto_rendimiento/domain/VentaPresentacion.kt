package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain

/** Desglose de ventas por presentación de un producto. */
data class VentaPresentacion(
    val presentacionId: Long?,
    val nombre: String,
    val factor: Double,
    val cantidad: Double,
    val unidadesBase: Double,
    val ventasQ: Double
)
