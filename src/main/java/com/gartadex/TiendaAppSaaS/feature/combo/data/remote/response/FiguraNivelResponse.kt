/*
 * Carries one product-and-presentation entry decoded from a remote response by
 * kotlinx.serialization, with its reference price read through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only productoId and presentacionId must be present in the input; any other missing field takes
 * its default, so an absent activa or unidadCoincide reads as true and cantidadDefault as zero.
 */
@Serializable
data class FiguraNivelResponse(
    val productoId: Long,
    val nombreProducto: String? = null,
    val presentacionId: Long,
    val nombrePresentacion: String? = null,
    val factorConversion: Double? = null,
    @Serializable(with = DecimalSerializer::class)
    val precioReferencia: Decimal? = null,
    val cantidadDefault: Double = 0.0,
    val orden: Int = 0,
    val unidadCoincide: Boolean = true,
    val activa: Boolean = true,
)
