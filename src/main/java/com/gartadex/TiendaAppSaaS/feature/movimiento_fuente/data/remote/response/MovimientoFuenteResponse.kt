/*
 * Holds one movement record decoded with kotlinx.serialization from a remote response; its three
 * decimal amounts are read and written through DecimalSerializer, while dates and type or status
 * values stay as plain strings.
 */
package com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding throws when that key is absent; every other missing key
 * falls back to zero, an empty string, false or null.
 */
@Serializable
data class MovimientoFuenteResponse(
    val id: Long,
    val fuenteDineroId: Long = 0L,
    val movimientoRelacionadoId: Long? = null,
    val numeroMovimientoRelacionado: String? = null,
    val numeroMovimiento: String? = null,
    val tipoMovimiento: String = "",
    val origenTipo: String? = null,
    val origenId: Long? = null,
    val fechaMovimiento: String? = null,
    val fechaOperacion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoAnterior: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoResultante: Decimal = Decimal.ZERO,
    val descripcion: String? = null,
    val observacion: String? = null,
    val esReversion: Boolean = false,
    val estado: String = "",
    val aperturaCajaId: Long? = null,
    val creadoEn: String? = null
)
