package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * DTO de respuesta.
 */
@Serializable
data class CajaFuenteResponse(
    val id: Long,
    val cajaFisicaId: Long = 0L,
    val fuenteDineroId: Long = 0L,
    val nombreFuente: String? = null,
    val tipoFuente: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val saldoActual: Decimal? = null,
    val esPrincipal: Boolean = false,
    val esTipoOperativa: Boolean = false,
    val activa: Boolean = false
)
