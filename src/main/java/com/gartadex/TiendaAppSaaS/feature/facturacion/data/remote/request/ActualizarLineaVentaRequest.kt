/*
 * Describes the JSON body for updating one sale line: every field is nullable with a null default,
 * and the three amounts go through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Null defaults are left out of the JSON unless the Json instance enables encodeDefaults.
 */
@Serializable
data class ActualizarLineaVentaRequest(
    @Serializable(with = DecimalSerializer::class) val cantidadPresentacion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val precioUnitario: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val descuento: Decimal? = null,
    val nombreProducto: String? = null,
    val nombreTicket: String? = null,
    val comentario: String? = null,
    val orden: Int? = null,
)
