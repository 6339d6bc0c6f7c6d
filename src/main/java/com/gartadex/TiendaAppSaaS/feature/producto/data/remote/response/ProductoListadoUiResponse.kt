/*
 * Describes one product row of a listing as kotlinx.serialization reads it, renaming three JSON
 * keys to local property names and decoding the decimal amounts through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so it must be in the JSON. Any other missing key takes its default: a
 * missing stock becomes Decimal.ZERO, and a missing precioCostoReferencia leaves precioCosto null.
 */
@Serializable
data class ProductoListadoUiResponse(
    val id: Long,
    val codigo: String = "",
    val nombre: String = "",
    @Serializable(with = DecimalSerializer::class)
    val stock: Decimal = Decimal.ZERO,
    val categoriaNombre: String = "",
    val estado: Boolean = true,
    @SerialName("urlThumbnail")
    val urlImagen: String? = null,
    val urlFull: String? = null,
    @SerialName("nombreUnidad")
    val unidad: String? = null,
    @SerialName("precioCostoReferencia")
    @Serializable(with = DecimalSerializer::class)
    val precioCosto: Decimal? = null,
    val esNuevo: Boolean = false
)
