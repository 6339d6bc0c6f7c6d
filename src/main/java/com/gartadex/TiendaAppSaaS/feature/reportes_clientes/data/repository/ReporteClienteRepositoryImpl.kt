package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.network.dto.mapContent
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.mapper.toDomain
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.api.ReporteClienteApiService
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.CarteraResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.Deudor
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.ReporteClienteRepository
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.Segmentacion
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.TopCliente

import kotlinx.datetime.LocalDateTime

/**
 * ReporteClienteRepositoryImpl — impl de [ReporteClienteRepository].
 *
 * Cada método llama al endpoint respectivo y mapea el DTO a dominio.
 * `carteraResumen` no recibe fechas. `deudores` y `topClientes` son
 * paginados en el servidor: se pasa `page`/`size` al backend.
 *
 * @param ahora reloj inyectable (default = hora empresa), usado por
 *   `topClientes` al mapear cada cliente.
 *
 * Toda llamada se envuelve en [SafeApiCall.executeGet].
 */
class ReporteClienteRepositoryImpl(
    private val api: ReporteClienteApiService,
    private val ahora: () -> LocalDateTime = { ahoraEmpresa() }
) : ReporteClienteRepository {

    // Takes no date range and never reads the injected clock.
    override suspend fun carteraResumen(): CarteraResumen =
        SafeApiCall.executeGet("ReporteCliente.carteraResumen") {
            api.carteraResumen().toDomain()
        }

    override suspend fun deudores(estado: String?, page: Int, size: Int): PageResponse<Deudor> =
        SafeApiCall.executeGet("ReporteCliente.deudores") {
            // A null estado is passed to the API as is. page and size are forwarded without any
            // check here.
            api.deudores(estado = estado, page = page, size = size).mapContent { it.toDomain() }
        }

    override suspend fun segmentacion(
        desde: String,
        hasta: String,
        inactividadDias: Int
    ): Segmentacion =
        SafeApiCall.executeGet("ReporteCliente.segmentacion") {
            // desde and hasta go to the backend as raw strings. They are neither parsed nor
            // compared here, so an inverted range is not caught before the call.
            api.segmentacion(desde, hasta, inactividadDias).toDomain()
        }

    override suspend fun topClientes(
        desde: String,
        hasta: String,
        metrica: String,
        page: Int,
        size: Int
    ): PageResponse<TopCliente> =
        SafeApiCall.executeGet("ReporteCliente.topClientes") {
            // ahora() se resuelve una sola vez por llamada, antes de pedir la página.
            val ahoraTs = ahora()
            // Every item on this page is mapped against the same instant, so items on one page
            // never disagree on "now".
            api.topClientes(desde, hasta, metrica, page, size)
                .mapContent { it.toDomain(ahoraTs) }
        }
}
