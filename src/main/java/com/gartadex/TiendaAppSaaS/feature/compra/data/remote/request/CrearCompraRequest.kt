/*
 * Carries the data for creating a purchase document as a kotlinx-serializable request body, with
 * header fields, supplier, optional branch, line items, and optional payment and adjustment
 * intents.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Dates travel as plain strings, and the two amount fields are encoded through DecimalSerializer.
 * Nullable fields default to null, so only document type, dates, payment condition, supplier and
 * lines must be supplied.
 */
@Serializable
data class CrearCompraRequest(
    val tipoDocumento: String,
    val serieDocumento: String? = null,
    val numeroDocumento: String? = null,
    val fechaDocumento: String,
    val fechaVencimiento: String? = null,
    val condicionPago: String,
    val proveedorId: Long,
    val sucursalId: Long? = null,
    val observacion: String? = null,
    @Serializable(with = DecimalSerializer::class) val subtotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val descuentoComercial: Decimal? = null,
    val lineas: List<LineaCompraRequest>,
    val intencionPago: IntencionPagoRequest? = null,
    val intencionAjustes: List<IntencionAjusteRequest>? = null
)
