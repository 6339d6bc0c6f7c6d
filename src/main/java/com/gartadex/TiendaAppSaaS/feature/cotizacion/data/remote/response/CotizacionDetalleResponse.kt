/*
 * Describes one quote in full as it arrives from the remote API: header and customer fields, who
 * created and last updated it, money totals and its item lines. kotlinx.serialization builds it
 * from the response body. Dates stay as strings, and the four money amounts are read into Decimal
 * through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so a body without it fails to decode. Any other missing key takes its
 * default, for example Decimal.ZERO for a total or an empty lineas list.
 */
@Serializable
data class CotizacionDetalleResponse(
    val id: Long,
    val numeroInterno: Long = 0L,
    val numeroDocumento: String? = null,
    val estado: String? = null,
    val clienteId: Long? = null,
    val nombreCliente: String? = null,
    val clienteNit: String? = null,
    val nombreReferencia: String? = null,
    val fechaEmision: String = "",
    val fechaVencimiento: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val subtotal: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val totalImpuesto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val totalDescuento: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val total: Decimal = Decimal.ZERO,
    val observacion: String? = null,
    val motivoActualizacion: String? = null,
    val creadoPorNombre: String? = null,
    val fechaCreacion: String? = null,
    val actualizadoPorNombre: String? = null,
    val fechaActualizacion: String? = null,
    val vencida: Boolean = false,
    val lineas: List<CotizacionDetalleLineaResponse> = emptyList(),
)
