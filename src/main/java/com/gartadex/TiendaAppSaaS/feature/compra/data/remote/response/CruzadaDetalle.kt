/*
 * Deserializable response record pairing product and presentation identifiers with decimal
 * amounts; every field is nullable and defaults to null, so absent keys decode as null.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Each of the five Decimal properties names DecimalSerializer explicitly, so its wire format
 * follows that serializer.
 */
@Serializable
data class CruzadaDetalle(
    val productoId: Long? = null,
    val nombreProducto: String? = null,
    val presentacionId: Long? = null,
    val nombrePresentacion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val factorConversion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val costoUnitario: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadBase: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val valorTotal: Decimal? = null
)
