/*
 * Holds one decoded cash-box opening record: identifiers, cashier and box names, opening and
 * closing amounts with their differences, cash breakdown lists, observations and review data.
 * Every monetary field is read through DecimalSerializer into Decimal. Every timestamp stays a raw
 * String, so parsing dates is left to whoever reads the object.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization a missing key takes its declared default, so only id must be present.
 * Absent opening amounts decode as Decimal.ZERO and absent box or cashier ids decode as 0. Closing
 * amounts, cash lists and review fields become null, so a record without closing data still
 * decodes.
 */
@Serializable
data class AperturaCajaResponse(
    val id: Long,
    val numeroTurno: Long? = null,
    val cajaFisicaId: Long = 0,
    val codigoCaja: String? = null,
    val nombreCaja: String? = null,
    val usuarioCajeroId: Long = 0,
    val nombreCajero: String? = null,
    val dispositivoUuid: String? = null,
    val fechaHoraApertura: String? = null,
    val fechaHoraCierre: String? = null,
    val estadoApertura: String = "",
    @Serializable(with = DecimalSerializer::class)
    val montoInicialDeclarado: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val montoInicialEsperado: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val diferenciaInicial: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val montoCierreDeclarado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoCierreCalculado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val diferenciaCierre: Decimal? = null,
    val detalleEfectivoApertura: List<DetalleEfectivoItem>? = null,
    val detalleEfectivoCierre: List<DetalleEfectivoItem>? = null,
    val observacionesApertura: String? = null,
    val observacionesCierre: String? = null,
    val cerradoPor: Long? = null,
    val nombreCerradoPor: String? = null,
    val diferenciaEstado: String? = null,
    val diferenciaJustificacion: String? = null,
    val diferenciaRevisadaPor: Long? = null,
    val nombreRevisadoPor: String? = null,
    val diferenciaFechaRevision: String? = null,
    val detalleEfectivoDejado: List<DetalleEfectivoItem>? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoDejadoSiguienteTurno: Decimal? = null,
    val fechaOperativa: String? = null,
    val fechaCreacion: String? = null,
    val fechaActualizacion: String? = null
)
