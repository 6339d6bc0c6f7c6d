/*
 * Holds the full detail of one purchase as decoded by kotlinx.serialization: header fields, money
 * totals, purchase lines, payments, adjustments and pending payment or adjustment intents. Only id
 * is required. Every other property has a default, so a payload that omits a key still decodes:
 * strings become empty or null, amounts become Decimal.ZERO, and lists become empty or null.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Amounts are read through DecimalSerializer instead of a plain number type, and every date stays
 * a raw string, so no date parsing happens here. The lists default differently: ajustes and
 * intencionAjustes default to null, while lineas and pagos default to empty lists. Callers can
 * therefore tell a missing adjustments key from an empty adjustments list, but cannot do the same
 * for lines or payments.
 */
@Serializable
data class CompraDetalleResponse(
    val id: Long,
    val numeroInterno: Long = 0,
    val numeroCompra: String? = null,
    val tipoDocumento: String = "",
    val serieDocumento: String? = null,
    val numeroDocumento: String? = null,
    val fechaDocumento: String = "",
    val fechaVencimiento: String? = null,
    val fechaRegistro: String? = null,
    val fechaAplicacion: String? = null,
    val fechaActualizacion: String? = null,
    val fechaAnulacion: String? = null,
    val proveedorId: Long = 0,
    val nombreProveedor: String = "",
    val sucursalId: Long? = null,
    val condicionPago: String = "",
    val estadoCompra: String = "",
    val estadoPago: String = "",
    val estadoStock: String? = null,
    val nombreStockAplicadoPor: String? = null,
    val fechaStockAplicacion: String? = null,
    val fechaCostosAplicacion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val subtotal: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val descuentoComercial: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val impuesto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val total: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val montoPagado: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoPendiente: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val montoAjustes: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val diferenciaDocumento: Decimal = Decimal.ZERO,
    val observacion: String? = null,
    val nombreRegistradoPor: String? = null,
    val nombreAplicadoPor: String? = null,
    val nombreActualizadoPor: String? = null,
    val nombreAnuladoPor: String? = null,
    val motivoAnulacion: String? = null,
    val lineas: List<CompraDetalleLineaResponse> = emptyList(),
    val pagos: List<PagoCompraResumenResponse> = emptyList(),
    val intencionPago: IntencionPagoResponse? = null,
    val ajustes: List<CompraAjusteResponse>? = null,
    val intencionAjustes: List<IntencionAjusteResponse>? = null,
    val requiereNotaCredito: Boolean? = null
)
