/*
 * Describes one sale line as a kotlinx serializable payload, and the file-level annotation makes
 * every Decimal field use DecimalSerializer.
 */
@file:UseSerializers(DecimalSerializer::class)

package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

/**
 * Only productoId, nombreProducto, cantidad and precioUnitario have no default, so callers must
 * always supply them; every other field defaults to null and may be missing when the line is
 * decoded.
 */
@Serializable
data class LineaVentaRequest(
    val productoId: Long,
    val presentacionId: Long? = null,
    val nombreProducto: String,
    val nombreTicket: String? = null,
    val presentacionNombre: String? = null,
    val unidadMedidaAbreviatura: String? = null,
    val factorConversion: Decimal? = null,
    val cantidadPresentacion: Decimal? = null,
    val precioLista: Decimal? = null,
    val tipoPrecio: String? = null,
    val comentario: String? = null,
    val cantidad: Decimal,
    val precioUnitario: Decimal,
    val descuento: Decimal? = null,
    val orden: Int? = null,
    val comboId: Long? = null,
    val comboUid: String? = null,
    val comboCantidad: Decimal? = null,
    val comboNombre: String? = null
)
