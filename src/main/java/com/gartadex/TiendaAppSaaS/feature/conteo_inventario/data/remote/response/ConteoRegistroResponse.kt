/*
 * Models one record decoded with kotlinx.serialization, where only id is required and a missing
 * key for any other field falls back to its default instead of failing.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Decimal fields are decoded through DecimalSerializer. productoId and bodegaId default to 0
 * rather than null, so an absent key reads the same as an actual zero.
 */
@Serializable
data class ConteoRegistroResponse(
    val id: Long,
    val productoId: Long = 0L,
    val productoNombre: String? = null,
    val bodegaId: Long = 0L,
    val bodegaNombre: String? = null,
    val presentacionId: Long? = null,
    val presentacionNombre: String? = null,
    val unidadAbreviatura: String? = null,
    val unidadBaseAbreviatura: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val factorConversion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadPresentacion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadBase: Decimal? = null,
    val registradoPor: Long? = null,
    val registradoPorNombre: String? = null,
    val fechaRegistro: String? = null
)
