package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/** Resumen de una compra recibido del servidor. */
@Serializable
data class CompraResumenResponse(
    val id: Long,
    val numeroInterno: Long = 0,
    val tipoDocumento: String = "",
    val serieDocumento: String? = null,
    val numeroDocumento: String? = null,
    val fechaDocumento: String = "",
    val fechaVencimiento: String? = null,
    val condicionPago: String? = null,
    val estadoCompra: String? = null,
    val estadoPago: String? = null,
    val estadoStock: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val total: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val montoPagado: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoPendiente: Decimal = Decimal.ZERO,
    val nombreProveedor: String = "",
    val nombreRegistradoPor: String? = null,
    val fechaRegistro: String? = null,
    val numeroCompra: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val descuentoComercial: Decimal = Decimal.ZERO
)
