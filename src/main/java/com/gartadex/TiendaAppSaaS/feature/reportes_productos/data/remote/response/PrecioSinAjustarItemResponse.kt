/*
 * Holds one decoded product row: its earlier and current cost, their percentage variation, last
 * purchase and price-change dates kept as raw strings, a review flag, nested presentation rows and
 * a thumbnail URL.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a JSON object that omits a key still decodes. The three cost
 * fields are read through DecimalSerializer rather than the default number handling.
 */
@Serializable
data class PrecioSinAjustarItemResponse(
    val productoId: Long? = null,
    val nombre: String? = null,
    val categoriaNombre: String? = null,
    @Serializable(with = DecimalSerializer::class) val costoAnterior: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoActual: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val variacionCostoPct: Decimal? = null,
    val fechaUltimaCompra: String? = null,
    val fechaUltimoCambioPrecio: String? = null,
    val revisarCompra: Boolean? = null,
    val presentaciones: List<PrecioSinAjustarPresentacionResponse>? = null,
    val urlThumbnail: String? = null,
)
