package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Fila de apertura de turno del consolidado del día.
 */
@Serializable
data class ConsolidadoTurnoRowResponse(
    val aperturaCajaId: Long? = null,
    val numeroTurno: Long? = null,
    val cajaNombre: String? = null,
    val cajeroNombre: String? = null,
    val fechaHoraApertura: String? = null,
    val fechaHoraCierre: String? = null,
    val estadoApertura: String? = null,
    val cerrado: Boolean? = null,
    @Serializable(with = DecimalSerializer::class) val montoInicialDeclarado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val montoCierreCalculado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val montoCierreDeclarado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val diferenciaCierre: Decimal? = null,
    val diferenciaEstado: String? = null,
    val diferenciaJustificacion: String? = null,
    val diferenciaResueltaPor: String? = null,
    @Serializable(with = DecimalSerializer::class) val ventasEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ventasTarjeta: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ventasTransferencia: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ventasCredito: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ventasTotal: Decimal? = null,
    val cantidadVentas: Int? = null
)
