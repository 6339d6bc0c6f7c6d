/*
 * Holds one turno's supervision snapshot, wrapping an AperturaCajaResponse with sales totals, a
 * cash source and balance, inflows, outflows and net flow, collections split into cash and other
 * means, and optional movement, expense and purchase lists with amounts paid from the till.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.data

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import kotlinx.serialization.Serializable

/**
 * When kotlinx.serialization decodes this, absent fields take these defaults, with zero or
 * Decimal.ZERO for counts and amounts and null for optional lists; turno has no default, so input
 * lacking it fails to decode.
 */
@Serializable
data class SupervisionTurnoResponse(
    val fechaConsulta: String = "",
    val turno: AperturaCajaResponse,
    val ventasCantidad: Long = 0,
    val ventasTotal: Decimal = Decimal.ZERO,
    val fuenteEfectivoId: Long? = null,
    val fuenteEfectivoNombre: String? = null,
    val saldoEfectivoActual: Decimal? = null,
    val totalEntradas: Decimal = Decimal.ZERO,
    val totalSalidas: Decimal = Decimal.ZERO,
    val flujoNeto: Decimal = Decimal.ZERO,
    val cobrosVentasEfectivo: Decimal = Decimal.ZERO,
    val cobrosVentasOtrosMedios: Decimal = Decimal.ZERO,
    val abonosEfectivo: Decimal = Decimal.ZERO,
    val abonosOtrosMedios: Decimal = Decimal.ZERO,
    val movimientosVentaIds: List<Long>? = null,
    val movimientos: List<MovimientoSupervisionResponse>? = null,
    val gastos: List<SupervisionGastoItem>? = null,
    val gastosDineroCantidad: Long = 0,
    val gastosPagadoDesdeCaja: Decimal = Decimal.ZERO,
    val consumosInternosCantidad: Long = 0,
    val consumosInternosCosto: Decimal = Decimal.ZERO,
    val compras: List<SupervisionCompraItem>? = null,
    val comprasCantidad: Long = 0,
    val comprasPagadoDesdeCaja: Decimal = Decimal.ZERO,
    val comprasTotalDocumentos: Decimal = Decimal.ZERO
)
