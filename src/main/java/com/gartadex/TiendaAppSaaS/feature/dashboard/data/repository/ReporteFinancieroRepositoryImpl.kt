package com.gartadex.TiendaAppSaaS.feature.dashboard.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.network.dto.mapContent
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.mapper.toDomain
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.api.ReporteFinancieroApiService
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ActividadHoy
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.EstadoDia
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.GastoPeriodo
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.GranularidadSerie
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PosicionFinanciera
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ReporteFinancieroRepository
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SerieFinancieraPunto
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.VentaGanancia

import kotlinx.datetime.LocalDateTime

/**
 * Implementación de [ReporteFinancieroRepository] sobre [ReporteFinancieroApiService].
 *
 * La transformación DTO → dominio se aplica aquí con los mappers de
 * `feature.dashboard.data.mapper`, usando [ahora] como instante de referencia.
 */
class ReporteFinancieroRepositoryImpl(
    private val api: ReporteFinancieroApiService,
    private val ahora: () -> LocalDateTime = { ahoraEmpresa() },
) : ReporteFinancieroRepository {

    // Kotlin evaluates the receiver before the argument, so ahora() is read only after api.resumen
    // has returned its response.
    override suspend fun resumen(desde: String, hasta: String): ResumenFinanciero =
        SafeApiCall.executeGet("ReporteFinanciero.resumen") { api.resumen(desde, hasta).toDomain(ahora()) }

    override suspend fun serie(desde: String, hasta: String, granularidad: GranularidadSerie): List<SerieFinancieraPunto> =
        SafeApiCall.executeGet("ReporteFinanciero.serie") {
            // The clock is read once before mapping, so every point in the series shares the same
            // reference instant.
            val instantServidor = ahora()
            // The same granularidad is used twice: once to shape the request, and again by each
            // point's mapper.
            api.serie(desde, hasta, granularidad).map { it.toDomain(granularidad, instantServidor) }
        }

    override suspend fun ventasConGanancia(desde: String, hasta: String, page: Int, size: Int): PageResponse<VentaGanancia> =
        SafeApiCall.executeGet("ReporteFinanciero.ventas") {
            val instantServidor = ahora()   // un mismo instante para todos los elementos de la página
            // page and size go to the API unchanged; mapContent then converts each element of the
            // returned page.
            api.ventasConGanancia(desde, hasta, page, size).mapContent { it.toDomain(instantServidor) }
        }

    override suspend fun gastos(desde: String, hasta: String, page: Int, size: Int): PageResponse<GastoPeriodo> =
        SafeApiCall.executeGet("ReporteFinanciero.gastos") {
            val instantServidor = ahora()   // un mismo instante para todos los elementos de la página
            api.gastos(desde, hasta, page, size).mapContent { it.toDomain(instantServidor) }
        }

    // This mapper takes no instant, so the result does not depend on the injected clock.
    override suspend fun posicion(): PosicionFinanciera =
        SafeApiCall.executeGet("ReporteFinanciero.posicion") { api.posicion().toDomain() }

    override suspend fun actividadHoy(): ActividadHoy =
        SafeApiCall.executeGet("ReporteFinanciero.actividadHoy") { api.actividadHoy().toDomain(ahora()) }

    // Like posicion, this mapping uses no reference time, and fecha is passed through as given.
    override suspend fun estadoDia(fecha: String): EstadoDia =
        SafeApiCall.executeGet("ReporteFinanciero.estadoDia") { api.estadoDia(fecha).toDomain() }
}
