/*
 * Declares the suspending data source behind client reports. It supplies a portfolio summary,
 * paged debtors, paged top clients within a date range, and a segmentation of clients over a date
 * range.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse

interface ReporteClienteRepository {
    suspend fun carteraResumen(): CarteraResumen

    suspend fun deudores(
        estado: String? = null,
        page: Int = 0,
        size: Int = 20,
    ): PageResponse<Deudor>

    /**
     * As in deudores, the first page index defaults to 0 and each page to 20 items.
     */
    suspend fun topClientes(
        desde: String,
        hasta: String,
        metrica: String = "ventas",
        page: Int = 0,
        size: Int = 20,
    ): PageResponse<TopCliente>

    suspend fun segmentacion(
        desde: String,
        hasta: String,
        inactividadDias: Int = 90,
    ): Segmentacion
}
