package com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Una fuente con su saldo y el detalle del turno.
 */
@Serializable
data class SaldoFuenteDetalleResponse(
    val id: Long? = null,
    val codigo: String? = null,
    val nombre: String? = null,
    val tipoFuente: String? = null,
    @Serializable(with = DecimalSerializer::class) val saldo: Decimal? = null,
    val operandoAhora: Boolean = false,
    @Serializable(with = DecimalSerializer::class) val montoApertura: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val movimientoTurno: Decimal? = null
)
