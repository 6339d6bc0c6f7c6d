/*
 * Carries one sale row of dashboard profit data decoded with kotlinx.serialization; each field is
 * nullable and defaults to null, so keys missing from the JSON do not fail decoding.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The amounts total and costo are read through DecimalSerializer into Decimal.
 */
@Serializable
data class VentaGananciaResponse(
    val ventaId: Long? = null,
    val numeroInterno: Long? = null,
    val fecha: String? = null,
    val cliente: String? = null,
    @Serializable(with = DecimalSerializer::class) val total: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costo: Decimal? = null,
    val lineas: Long? = null,
    val lineasEstimadas: Long? = null
)
