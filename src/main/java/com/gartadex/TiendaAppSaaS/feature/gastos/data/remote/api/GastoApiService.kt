/*
 * Wraps the Ktor HttpClient for the gastos endpoints, turning each call into one HTTP request on a
 * relative path. Reads use GET and decode the body into response DTOs. The list and export calls
 * share a private builder that adds the filter fields as query parameters. Every write sends its
 * request object as a JSON body. The register calls and the void call also carry an
 * X-Idempotency-Key header from the caller, while the edit call does not.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.AnularGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.EditarGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarConsumoInternoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarGastoCajaRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.MotivoConsumoInternoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoFiltroConsulta
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.ContentType
import io.ktor.http.contentType

class GastoApiService(private val client: HttpClient) {

    /**
     * Ktor's parameter skips a null value, so only the filter fields that are set reach the query
     * string. Because listarPaginado and exportar both call this, exported data matches the list
     * under the same filter.
     */
    private fun HttpRequestBuilder.filtros(f: GastoFiltroConsulta) {
        parameter("estado", f.estado)
        parameter("clasificacionContableId", f.clasificacionContableId)
        parameter("cuentaContableId", f.cuentaContableId)
        parameter("tipoGasto", f.tipoGasto)
        parameter("desde", f.desde)
        parameter("hasta", f.hasta)
        parameter("aperturaCajaId", f.aperturaCajaId)
    }

    suspend fun listarCuentasContables(): List<ClasificacionCuentasGastoResponse> =
        client.get("gastos/cuentas-contables").body()

    suspend fun listarPaginado(
        filtro: GastoFiltroConsulta,
        page: Int,
        size: Int,
    ): PageResponse<GastoResumenResponse> = client.get("gastos") {
        // The filters go first and paging last; page and size are sent exactly as given, with no
        // range check here.
        filtros(filtro)
        parameter("page", page)
        parameter("size", size)
    }.body()

    suspend fun obtenerPorId(id: Long): GastoDetalleResponse =
        client.get("gastos/$id").body()

    /**
     * The response is read as raw bytes into a ByteArray, not decoded from JSON. Its format
     * follows the formato query parameter.
     */
    suspend fun exportar(formato: String, filtro: GastoFiltroConsulta): ByteArray =
        client.get("gastos/exportar") {
            parameter("formato", formato)
            filtros(filtro)
        }.body()

    /**
     * The caller provides idempotencyKey; this class never creates or keeps one.
     */
    suspend fun registrarGasto(
        idempotencyKey: String,
        request: RegistrarGastoRequest,
    ): GastoDetalleResponse = client.post("gastos") {
        header("X-Idempotency-Key", idempotencyKey)
        contentType(ContentType.Application.Json)
        setBody(request)
    }.body()

    suspend fun registrarGastoCaja(
        idempotencyKey: String,
        request: RegistrarGastoCajaRequest,
    ): GastoDetalleResponse = client.post("gastos/caja") {
        header("X-Idempotency-Key", idempotencyKey)
        contentType(ContentType.Application.Json)
        setBody(request)
    }.body()

    /**
     * Unlike the POST writes, this PUT sends no X-Idempotency-Key header.
     */
    suspend fun editarGasto(
        id: Long,
        request: EditarGastoRequest,
    ): GastoDetalleResponse = client.put("gastos/$id") {
        contentType(ContentType.Application.Json)
        setBody(request)
    }.body()

    suspend fun listarMotivosConsumoInterno(): List<MotivoConsumoInternoResponse> =
        client.get("gastos/consumo-interno/motivos").body()

    suspend fun registrarConsumoInterno(
        idempotencyKey: String,
        request: RegistrarConsumoInternoRequest,
    ): GastoDetalleResponse = client.post("gastos/consumo-interno") {
        header("X-Idempotency-Key", idempotencyKey)
        contentType(ContentType.Application.Json)
        setBody(request)
    }.body()

    /**
     * Returns Unit: the response body is never read or decoded.
     */
    suspend fun anularGasto(
        idempotencyKey: String,
        id: Long,
        request: AnularGastoRequest,
    ) {
        client.post("gastos/$id/anular") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }
}
