/*
 * Declares the dashboard's financial report queries: most take the period as desde/hasta strings,
 * the two paged listings default to page 0 with 20 items, and posicion, actividadHoy and estadoDia
 * take no range.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse

interface ReporteFinancieroRepository {
    suspend fun resumen(desde: String, hasta: String): ResumenFinanciero

    suspend fun serie(desde: String, hasta: String, granularidad: GranularidadSerie): List<SerieFinancieraPunto>

    suspend fun ventasConGanancia(
        desde: String,
        hasta: String,
        page: Int = 0,
        size: Int = 20
    ): PageResponse<VentaGanancia>

    suspend fun gastos(
        desde: String,
        hasta: String,
        page: Int = 0,
        size: Int = 20
    ): PageResponse<GastoPeriodo>

    /**
     * Takes no period, matching PosicionFinanciera's snapshot at the query date.
     */
    suspend fun posicion(): PosicionFinanciera

    suspend fun actividadHoy(): ActividadHoy

    suspend fun estadoDia(fecha: String): EstadoDia
}
