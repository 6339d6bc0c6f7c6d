/*
 * Immutable detail-screen state for one apertura, identified by the required aperturaId, with
 * every other field defaulting to empty or not loading. The apertura, the resumen and the reporte
 * each have their own loading flag, so each load is tracked on its own.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.ResumenCierreTurnoResponse

data class TurnoDetalleState(
    val aperturaId: Long,
    val apertura: AperturaCajaResponse? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val resumen: ResumenCierreTurnoResponse? = null,
    val isLoadingResumen: Boolean = false,
    val isLoadingReporte: Boolean = false,
    val resolver: ResolverDiferenciaState? = null,
)
