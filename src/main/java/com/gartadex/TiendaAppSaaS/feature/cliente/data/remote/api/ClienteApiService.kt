/*
 * Wraps the customer endpoints of a remote HTTP API as suspend calls on one shared Ktor
 * HttpClient. The calls cover customer records, each customer's credit line and the account
 * statement. Each method builds a single request with a relative path and adds query parameters, a
 * JSON body or an idempotency header as needed. It then decodes the response into a DTO or a raw
 * ByteArray, or ignores the response. The list and export calls share one helper that turns a
 * ClienteFiltroConsulta into query parameters, so both send the same filters. The class holds no
 * state besides the client.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AbonoMasivoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.ActualizarClienteRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AjustarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AsignarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.BloquearCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.CrearClienteRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.ReactivarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.AbonoMasivoResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteCreditoResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteSeleccionadoPagoResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.EstadoCuentaResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteFiltroConsulta

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Relative paths such as "clientes" mean the injected client must already know the API's base URL.
 */
class ClienteApiService(private val client: HttpClient) {

    /**
     * Adds every filter field as a query parameter. Ktor's parameter skips null values, so an
     * unset filter is left out of the URL instead of being sent empty. Both listarPaginado and
     * exportar call this, so an export matches the filtered list.
     */
    private fun HttpRequestBuilder.filtros(f: ClienteFiltroConsulta) {
        parameter("q",                  f.q)
        parameter("soloActivos",        f.soloActivos)
        parameter("permiteCredito",     f.permiteCredito)
        parameter("conDeuda",           f.conDeuda)
        parameter("segmentoUbicacionId", f.segmentoUbicacionId)
        parameter("orden",              f.orden)
        parameter("direccion",          f.direccion)
    }

    // ── Clientes ──────────────────────────────────────────────────────────────
    suspend fun listarPaginado(
        filtro: ClienteFiltroConsulta, pagina: Int, tamano: Int
    ): PageResponse<ClienteResumenResponse> =
        client.get("clientes") {
            filtros(filtro)
            // Paging values are passed through unchanged, so whether pagina counts from zero or
            // one is up to the server.
            parameter("pagina", pagina)
            parameter("tamano", tamano)
        }.body()

    /**
     * Returns the raw response bytes in the requested formato without decoding them, so the caller
     * must save or open them as that format.
     */
    suspend fun exportar(formato: String, filtro: ClienteFiltroConsulta): ByteArray =
        client.get("clientes/exportar") {
            parameter("formato", formato)
            filtros(filtro)
        }.body()

    suspend fun obtenerPorId(id: Long): ClienteDetalleResponse =
        client.get("clientes/$id").body()

    suspend fun posLista(): List<ClienteAutoCompletarResponse> =
        client.get("clientes/pos-lista").body()

    suspend fun pagoSelector(id: Long): ClienteSeleccionadoPagoResponse =
        client.get("clientes/$id/pago-selector").body()

    /**
     * The nit goes in a query parameter rather than the path, so Ktor URL-encodes it.
     */
    suspend fun buscarPorNit(nit: String): ClienteResumenResponse =
        client.get("clientes/por-nit") { parameter("nit", nit) }.body()

    suspend fun crearCliente(idempotencyKey: String, request: CrearClienteRequest): ClienteResumenResponse =
        client.post("clientes") {
            // Only crearCliente, asignarCredito and registrarAbonoMasivo send this header. A
            // caller that retries one of these operations should pass the same key each time.
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * Returns Unit and never reads the response body. After this or the other body-less updates, a
     * caller that needs the new state must fetch it again, for example with obtenerPorId.
     */
    suspend fun actualizarCliente(id: Long, request: ActualizarClienteRequest) {
        client.put("clientes/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun desactivarCliente(id: Long, razon: String) {
        // The reason travels as a query parameter on a PUT that has no body.
        client.put("clientes/$id/desactivar") { parameter("razon", razon) }
    }

    suspend fun reactivarCliente(id: Long) {
        client.put("clientes/$id/reactivar")
    }

    suspend fun eliminarClienteFisico(id: Long) {
        // Uses the permanente path with DELETE, while desactivarCliente and reactivarCliente use
        // PUT on their own paths.
        client.delete("clientes/$id/permanente")
    }

    // ── Crédito ───────────────────────────────────────────────────────────────
    suspend fun obtenerCredito(id: Long): ClienteCreditoResponse =
        client.get("clientes/$id/credito").body()

    suspend fun asignarCredito(idempotencyKey: String, id: Long, request: AsignarCreditoRequest) {
        client.post("clientes/$id/credito/asignar") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * The credit changes made after assignment use PUT with a JSON body and no idempotency key,
     * unlike asignarCredito.
     */
    suspend fun ajustarCredito(id: Long, request: AjustarCreditoRequest) {
        client.put("clientes/$id/credito/ajustar") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun bloquearCredito(id: Long, request: BloquearCreditoRequest) {
        client.put("clientes/$id/credito/bloquear") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun reactivarCredito(id: Long, request: ReactivarCreditoRequest) {
        client.put("clientes/$id/credito/reactivar") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    // ── Estado de Cuenta ──────────────────────────────────────────────────────
    suspend fun obtenerEstadoCuenta(id: Long): EstadoCuentaResponse =
        client.get("clientes/$id/estado-cuenta").body()

    /**
     * Handles bytes the same way as exportar, but for one customer's statement and without list
     * filters.
     */
    suspend fun exportarEstadoCuenta(id: Long, formato: String): ByteArray =
        client.get("clientes/$id/estado-cuenta/exportar") { parameter("formato", formato) }.body()

    /**
     * Posts the payment batch with an idempotency key and decodes the server's
     * AbonoMasivoResponse.
     */
    suspend fun registrarAbonoMasivo(
        idempotencyKey: String, id: Long, request: AbonoMasivoRequest
    ): AbonoMasivoResponse =
        client.post("clientes/$id/abono-masivo") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}
