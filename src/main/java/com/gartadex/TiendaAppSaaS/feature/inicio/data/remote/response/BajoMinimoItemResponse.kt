package com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Producto con stock por debajo del mínimo.
 */
@Serializable
data class BajoMinimoItemResponse(
    val productoId: Long,
    val nombre: String = "",
    val categoriaNombre: String? = null,
    @Serializable(DecimalSerializer::class) val stockActual: Decimal = Decimal.ZERO,
    @Serializable(DecimalSerializer::class) val stockMinimo: Decimal = Decimal.ZERO,
    @Serializable(DecimalSerializer::class) val faltan: Decimal = Decimal.ZERO,
    val urlThumbnail: String? = null,
)
