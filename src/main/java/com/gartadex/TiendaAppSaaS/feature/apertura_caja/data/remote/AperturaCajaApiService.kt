/*
 * Wraps the cash-register opening endpoints in suspend functions over one injected Ktor
 * HttpClient, one HTTP request per call. Paths are relative, so they resolve against whatever base
 * URL the client is configured with. Most calls decode the body straight into a response type via
 * body(). The report-URL and active-opening lookups check for 204 first and return null in that
 * case. The class keeps no state beyond the client, and it imposes no order on the calls.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.AbrirCajaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaCajeroResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.CerrarCajaAdminRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.CerrarCajaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.ResolverDiferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaAperturaItemResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CierreTicketResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.PreparacionAperturaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.ResumenCierreTurnoResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class AperturaCajaApiService(
    private val client: HttpClient
) {

    suspend fun obtenerPorId(id: Long): AperturaCajaCajeroResponse =
        client.get("aperturas-caja/$id").body()

    /**
     * Same endpoint as obtenerPorId, but the body is decoded into a different response type, so
     * callers choose the shape they need.
     */
    suspend fun obtenerDetalle(id: Long): AperturaCajaResponse =
        client.get("aperturas-caja/$id").body()

    suspend fun listarFuentesPorCaja(cajaId: Long): List<CajaFuenteResponse> =
        client.get("cajas-fisicas/$cajaId/fuentes").body()

    suspend fun listarHistorialPorCaja(cajaId: Long): List<AperturaCajaResponse> =
        client.get("aperturas-caja/historial/caja/$cajaId").body()

    suspend fun obtenerResumenCierre(id: Long): ResumenCierreTurnoResponse =
        client.get("aperturas-caja/$id/resumen-cierre").body()

    /**
     * Returns null when the server answers 204 or when the body is blank after unquoting. For
     * example, a body of "\"abc\"" with padding yields abc, while "\"\"" yields null.
     */
    suspend fun obtenerUrlReporteCierre(id: Long): String? {
        val respuesta = client.get("aperturas-caja/$id/reporte-cierre")
        if (respuesta.status == HttpStatusCode.NoContent) {
            return null
        }

        // The server may return the URL as a quoted JSON string
        val cuerpo = respuesta.bodyAsText().trim().removeSurrounding("\"")
        // ifBlank turns an empty or whitespace-only result into null rather than an empty URL.
        return cuerpo.ifBlank { null }
    }

    suspend fun resolverDiferencia(id: Long, request: ResolverDiferenciaRequest): AperturaCajaResponse =
        client.patch("aperturas-caja/$id/resolver-diferencia") {
            // The JSON content type is what makes setBody serialize the request object as JSON.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun exportarAperturas(
        cajaId: Long?,
        desde: String?,
        hasta: String?
    ): ByteArray =
        client.get("aperturas-caja/exportar") {
            // Ktor's parameter skips null values, so an omitted filter is left out of the query
            // string instead of being sent as the text null.
            parameter("cajaId", cajaId)
            parameter("desde", desde)
            parameter("hasta", hasta)
        }.body()

    suspend fun listarCajasParaApertura(deviceUuid: String): List<CajaAperturaItemResponse> =
        client.get("aperturas-caja/cajas") {
            // The device UUID goes in a header rather than the path, and the server's answer for
            // it is returned unchanged.
            header("X-Device-UUID", deviceUuid)
        }.body()

    suspend fun prepararApertura(cajaId: Long): PreparacionAperturaResponse =
        client.get("aperturas-caja/preparacion/$cajaId").body()

    suspend fun abrirCaja(idempotencyKey: String, request: AbrirCajaRequest): AperturaCajaResponse =
        client.post("aperturas-caja") {
            // The key header lets the server match repeated submissions of the same opening.
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun cerrarCaja(id: Long, request: CerrarCajaRequest): CierreTicketResponse =
        client.patch("aperturas-caja/$id/cerrar") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun cerrarCajaAdmin(id: Long, request: CerrarCajaAdminRequest): CierreTicketResponse =
        client.patch("aperturas-caja/$id/cerrar-admin") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun pausarCaja(id: Long) {
        // The response is not read here, so whether an error status raises an exception depends on
        // how the client is configured.
        client.patch("aperturas-caja/$id/pausar")
    }

    suspend fun reanudarCaja(id: Long) {
        client.patch("aperturas-caja/$id/reanudar")
    }

    suspend fun obtenerAperturaActiva(cajaId: Long): AperturaCajaResponse? {
        // The lookup is keyed by the register id, not by the opening id.
        val respuesta = client.get("aperturas-caja/activa/$cajaId")
        // 204 means the register has no active opening
        if (respuesta.status == HttpStatusCode.NoContent) {
            return null
        }
        return respuesta.body<AperturaCajaResponse?>()
    }
}
