/*
 * Wraps the loan endpoints of an HTTP API as suspend functions over one injected Ktor client. Each
 * call builds a prepared request, runs it with execute() and, except in anular, decodes the
 * response body into the declared return type. Listing and export share one filter helper, so both
 * send the same query parameters for a given PrestamoFiltroConsulta. Write calls send their
 * request object as a JSON body.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.ActualizarPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoPersonaRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.MarcarIncobrableRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.RegistrarAbonoPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoKpisResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoPersonaComboResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoFiltroConsulta
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePatch
import io.ktor.client.request.preparePost
import io.ktor.client.request.preparePut
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class PrestamoApiService(private val client: HttpClient) {

    // Query filters; parameter() skips null values.
    private fun HttpRequestBuilder.filtros(f: PrestamoFiltroConsulta) {
        parameter("tipo", f.tipo)
        parameter("estadoPago", f.estadoPago)
        parameter("contraparteTipo", f.contraparteTipo)
        parameter("contraparteId", f.contraparteId)
        parameter("desde", f.desde)
        parameter("hasta", f.hasta)
        parameter("q", f.q)
        parameter("soloActivos", f.soloActivos)
    }

    /**
     * Paging goes after the filters; with only q="ana" set and every other filter null, page=0 and
     * size=20 give ?q=ana&page=0&size=20.
     */
    suspend fun listarPaginado(filtro: PrestamoFiltroConsulta, page: Int, size: Int): PageResponse<PrestamoResumenResponse> =
        client.prepareGet("prestamos") {
            filtros(filtro)
            parameter("page", page)
            parameter("size", size)
        }.execute().body()

    /**
     * Decoding into ByteArray returns the raw response bytes without JSON parsing, so the exported
     * content passes through unchanged.
     */
    suspend fun exportar(formato: String, filtro: PrestamoFiltroConsulta): ByteArray =
        client.prepareGet("prestamos/exportar") {
            parameter("formato", formato)
            filtros(filtro)
        }.execute().body()
 
    suspend fun resumen(): PrestamoKpisResponse =
        client.prepareGet("prestamos/resumen").execute().body()

    suspend fun obtenerPorId(id: Long): PrestamoDetalleResponse =
        client.prepareGet("prestamos/$id").execute().body()

    suspend fun crear(request: CrearPrestamoRequest): PrestamoDetalleResponse =
        client.preparePost("prestamos") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.execute().body()

    /**
     * This call uses PATCH while marcarIncobrable uses PUT, and the method is part of each route,
     * so changing it targets a different endpoint.
     */
    suspend fun actualizar(id: Long, request: ActualizarPrestamoRequest): PrestamoDetalleResponse =
        client.preparePatch("prestamos/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.execute().body()

    suspend fun marcarIncobrable(id: Long, request: MarcarIncobrableRequest): PrestamoDetalleResponse =
        client.preparePut("prestamos/$id/incobrable") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.execute().body()

    /**
     * The request is executed but its body is never decoded, so this returns Unit whatever the
     * server sends back.
     */
    suspend fun anular(id: Long) {
        client.preparePost("prestamos/$id/anular").execute()
    }

    suspend fun registrarAbono(id: Long, request: RegistrarAbonoPrestamoRequest): PrestamoDetalleResponse =
        client.preparePost("prestamos/$id/abonos") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.execute().body()

    /**
     * Unlike anular, this decodes the response and returns the loan detail after the payment is
     * voided.
     */
    suspend fun anularAbono(id: Long, abonoId: Long): PrestamoDetalleResponse =
        client.preparePost("prestamos/$id/abonos/$abonoId/anular").execute().body()

    /**
     * A null q leaves the parameter out entirely instead of sending an empty value.
     */
    suspend fun listarPersonas(q: String?): List<PrestamoPersonaComboResponse> =
        client.prepareGet("prestamos/personas") {
            parameter("q", q)
        }.execute().body()

    suspend fun crearPersona(request: CrearPrestamoPersonaRequest): PrestamoPersonaComboResponse =
        client.preparePost("prestamos/personas") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.execute().body()
}
