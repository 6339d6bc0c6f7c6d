/*
 * Holds one decoded line of a remote sale-detail response as an immutable kotlinx.serialization
 * data class, with every Decimal field read and written through DecimalSerializer instead of a
 * default number format.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so it is the one key the JSON must carry. Absent nullable fields decode
 * as null. Absent cantidad, precioUnitario and subtotal become Decimal.ZERO, so a missing amount
 * looks the same as a sent zero. Absent productoId becomes 0, nombreProducto an empty string, and
 * facturado false.
 */
@Serializable
data class VentaDetalleLineaResponse(
    val id: Long,
    val productoId: Long = 0,
    val presentacionId: Long? = null,
    val nombreProducto: String = "",
    val nombreTicket: String? = null,
    val nombreProductoActual: String? = null,
    val codigoInterno: String? = null,
    val presentacionNombre: String? = null,
    val unidadMedidaAbreviatura: String? = null,
    @Serializable(with = DecimalSerializer::class) val factorConversion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadPresentacion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val precioLista: Decimal? = null,
    val tipoPrecio: String? = null,
    val comentario: String? = null,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val precioUnitario: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val descuento: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val subtotal: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val cantidadDevuelta: Decimal? = null,
    val facturado: Boolean = false,
    @Serializable(with = DecimalSerializer::class) val costoTotalFifo: Decimal? = null,
    val orden: Int? = null,
    val comboId: Long? = null,
    val comboUid: String? = null,
    @Serializable(with = DecimalSerializer::class) val comboCantidad: Decimal? = null,
    val comboNombre: String? = null,
    val comboTipo: String? = null
)
