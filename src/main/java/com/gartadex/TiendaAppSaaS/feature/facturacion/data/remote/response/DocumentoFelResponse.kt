/*
 * Models a document decoded from a remote response with kotlinx.serialization, holding a sale
 * reference, status, series and number, error text, decimal amounts and nested detail items.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding; absent fields fall back to null, and both amounts are read
 * through DecimalSerializer.
 */
@Serializable
data class DocumentoFelResponse(
    val id: Long,
    val ventaId: Long? = null,
    val estado: String? = null,
    val tipoDte: String? = null,
    val serie: String? = null,
    val numero: String? = null,
    val mensajeError: String? = null,
    @Serializable(with = DecimalSerializer::class) val montoTotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val montoImpuesto: Decimal? = null,
    val items: List<DocumentoFelDetalleResponse>? = null
)
