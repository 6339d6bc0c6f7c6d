/*
 * Carries one payment summary of a purchase as decoded by kotlinx.serialization: amounts, audit
 * names and dates, and its funding sources.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding fails without it; absent fields otherwise become empty text,
 * zero, null or an empty list, and amounts use DecimalSerializer.
 */
@Serializable
data class PagoCompraResumenResponse(
    val id: Long,
    val tipoPagoCompra: String = "",
    val estadoPagoCompra: String = "",
    @Serializable(with = DecimalSerializer::class)
    val montoBruto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val descuentoFinanciero: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val montoNetoPagado: Decimal = Decimal.ZERO,
    val fechaPago: String = "",
    val referenciaExterna: String? = null,
    val nombreRegistradoPor: String? = null,
    val fechaCreacion: String? = null,
    val nombreAplicadoPor: String? = null,
    val fechaAplicacion: String? = null,
    val nombreAnuladoPor: String? = null,
    val fechaAnulacion: String? = null,
    val motivoAnulacion: String? = null,
    val fuentes: List<FuentePagoResponse> = emptyList()
)
