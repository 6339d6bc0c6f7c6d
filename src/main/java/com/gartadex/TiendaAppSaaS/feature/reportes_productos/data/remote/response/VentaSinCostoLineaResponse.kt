/*
 * Decodes one record from a kotlinx.serialization payload into nullable properties, with the four
 * Decimal properties read and written through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key missing from the input decodes as null instead of
 * raising a missing-field error, and callers must handle null on each property.
 */
@Serializable
data class VentaSinCostoLineaResponse(
    val ventaId: Long? = null,
    val numeroVenta: Long? = null,
    val fecha: String? = null,
    val presentacion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val factor: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadPresentacion: Decimal? = null,

    @Serializable(with = DecimalSerializer::class)
    val cantidadBase: Decimal? = null,

    @Serializable(with = DecimalSerializer::class)
    val cobradoQ: Decimal? = null
)
