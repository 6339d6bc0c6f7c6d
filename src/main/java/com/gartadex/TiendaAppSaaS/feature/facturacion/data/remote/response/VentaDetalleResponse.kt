/*
 * Decodes the detail of one sale from a kotlinx.serialization payload into a single immutable
 * value. It holds the sale's identifiers and status strings, customer and receiver data, delivery
 * and cash-register references, and audit names and dates. It also nests the sale's lines, its
 * payment, its tracking entries and its FEL data, each decoded by its own response type. The four
 * money totals go through DecimalSerializer into Decimal, not Double. Suggested payments reuse the
 * request type PagoVentaItemRequest, so they decode in the same shape that is sent.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so a payload without it fails to decode, while any other missing key
 * takes its default. Missing money fields become Decimal.ZERO and a missing modalidadPago becomes
 * "CONTADO". lineas and seguimiento fall back to empty lists, but pagosSugeridos falls back to
 * null, so an absent list stays distinct from an empty one.
 */
@Serializable
data class VentaDetalleResponse(
    val id: Long,
    val numeroInterno: Long = 0,
    val numeroDia: Int = 0,
    val cotizacionId: Long? = null,
    val tipoVenta: String = "",
    val estadoVenta: String = "",
    val estadoLogistico: String = "",
    val estadoPago: String? = null,
    val modalidadPago: String = "CONTADO",
    val fechaVencimiento: String? = null,
    val documentoFelId: Long? = null,
    val estadoCertificacion: String? = null,
    val clienteId: Long? = null,
    val nombreCliente: String? = null,
    val clienteNombreNegocio: String? = null,
    val clienteNit: String? = null,
    val clienteCui: String? = null,
    val clienteTelefono: String? = null,
    val clienteDireccion: String? = null,
    val clienteCorreo: String? = null,
    val clienteTipoCliente: String? = null,
    val clienteNombreSegmento: String? = null,
    val bodegaId: Long? = null,
    val cajaId: Long? = null,
    val aperturaCajaId: Long? = null,
    val requiereEntrega: Boolean? = null,
    val direccionEntrega: String? = null,
    val nombreReferencia: String? = null,
    val receptorNit: String? = null,
    val receptorNombre: String? = null,
    val receptorDireccion: String? = null,
    @Serializable(with = DecimalSerializer::class) val subtotal: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val totalImpuesto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val totalDescuento: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val total: Decimal = Decimal.ZERO,
    val formaPagoSugerida: String? = null,
    val pagosSugeridos: List<PagoVentaItemRequest>? = null,
    val observacion: String? = null,
    val comentario: String? = null,
    val motivoActualizacion: String? = null,
    val fechaVenta: String? = null,
    val fechaEntrega: String? = null,
    val creadoPorNombre: String? = null,
    val fechaCreacion: String = "",
    val confirmadoPorNombre: String? = null,
    val actualizadoPorNombre: String? = null,
    val fechaActualizacion: String? = null,
    val lineas: List<VentaDetalleLineaResponse> = emptyList(),
    val pago: VentaPagoResponse? = null,
    val seguimiento: List<VentaSeguimientoResponse> = emptyList(),
    val numeroDocumento: String? = null,
    val fel: FelResponse? = null
)
