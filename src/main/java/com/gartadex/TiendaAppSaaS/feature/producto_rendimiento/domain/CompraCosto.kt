package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain

import kotlinx.datetime.LocalDate

/** Costo de una compra del producto, por presentación y por unidad base. */
data class CompraCosto(
    val compraId: Long,
    val fecha: LocalDate,
    val proveedorId: Long?,
    val proveedor: String,
    val presentacion: String,
    val factor: Double,
    val cantidad: Double,
    val costoUnitario: Double,
    val costoUnidadBase: Double,
)
