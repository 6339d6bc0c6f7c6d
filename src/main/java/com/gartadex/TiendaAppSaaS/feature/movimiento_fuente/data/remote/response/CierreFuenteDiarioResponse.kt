/*
 * Decodes a closing record with kotlinx.serialization, reading its four Decimal amounts through
 * DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id is required, since every other property has a default; a payload that omits one decodes
 * it as 0, an empty string or null instead of failing.
 */
@Serializable
data class CierreFuenteDiarioResponse(
    val id: Long,
    val fuenteDineroId: Long = 0L,
    val fechaCierre: String = "",
    @Serializable(with = DecimalSerializer::class)
    val saldoApertura: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val totalIngresos: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val totalEgresos: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val saldoCierre: Decimal? = null,
    val cantidadMovimientos: Int = 0,
    val fechaUltimoMovimiento: String? = null
)
