package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain

/** Unidad del producto (presentación y factor) para leer cantidades. */
data class UnidadLectura(
    val presentacionId: Long?,
    val nombre: String,
    val factor: Double,
)
