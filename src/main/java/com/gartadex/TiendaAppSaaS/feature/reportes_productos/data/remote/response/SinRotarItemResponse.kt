/*
 * Decodes one report item from serialized data; every field is nullable with a null default, so
 * missing keys become null instead of failing decoding.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The two Decimal fields are read and written through DecimalSerializer.
 */
@Serializable
data class SinRotarItemResponse(
    val productoId: Long? = null,
    val nombre: String? = null,
    val categoriaNombre: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val stockActual: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val valorParado: Decimal? = null,
    val urlThumbnail: String? = null
)
