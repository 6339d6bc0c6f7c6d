/*
 * Holds the decoded payload for preparing a cash box opening: the box's identity and operating
 * state, whether a shift is open, the expected balance, cash left from the last shift, and
 * movements made without a shift.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Defaults let absent fields decode as 0L, false, null or an empty list instead of failing. The
 * two money fields go through DecimalSerializer.
 */
@Serializable
data class PreparacionAperturaResponse(
    val cajaFisicaId: Long = 0L,
    val nombreCaja: String? = null,
    val codigoCaja: String? = null,
    val estadoOperativo: String? = null,
    val tieneTurnoAbierto: Boolean = false,
    val fuenteEfectivoId: Long? = null,
    @Serializable(with = DecimalSerializer::class)
    val saldoEsperado: Decimal? = null,
    val detalleEfectivoDejado: List<DetalleEfectivoItem>? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoDejadoSiguienteTurno: Decimal? = null,
    val numeroUltimoTurno: Long? = null,
    val fechaUltimoCierre: String? = null,
    val movimientosSinTurno: List<MovimientoSinTurnoItem> = emptyList(),
    val hayMovimientosConCajaCerrada: Boolean = false
)
