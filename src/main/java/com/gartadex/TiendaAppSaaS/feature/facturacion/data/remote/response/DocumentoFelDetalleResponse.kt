/*
 * Models one detail line of a DocumentoFel as read from a remote response, carrying its ids,
 * description, unit of measure and amounts.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so JSON lacking any key still decodes. The four amount fields
 * are read through DecimalSerializer into Decimal.
 */
@Serializable
data class DocumentoFelDetalleResponse(
    val id: Long? = null,
    val numeroLinea: Int? = null,
    val productoId: Long? = null,
    val ventaDetalleId: Long? = null,
    val descripcion: String? = null,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal? = null,
    val unidadMedida: String? = null,
    @Serializable(with = DecimalSerializer::class) val precioUnitario: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val descuento: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val totalLinea: Decimal? = null
)
