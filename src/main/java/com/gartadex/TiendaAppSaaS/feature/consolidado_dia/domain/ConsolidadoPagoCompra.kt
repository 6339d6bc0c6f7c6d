package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

import kotlinx.datetime.LocalDateTime

// Representa los pagos realizados a proveedores
data class ConsolidadoPagoCompra(
    val compraId: Long,
    val numeroInternoCompra: Long,
    val fechaRegistroCompra: LocalDateTime?,
    val fechaPago: LocalDateTime?, // Cuándo se registró el abono/pago
    val nombreProveedor: String,
    val nombreRegistradoPor: String,
    val metodoPago: String?,
    val monto: Decimal,
    val saldoPendienteCompra: Decimal
)
