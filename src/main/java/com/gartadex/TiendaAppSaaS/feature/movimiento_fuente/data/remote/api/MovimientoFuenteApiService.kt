/*
 * Wraps one HttpClient to call the money-source movement endpoints. Each write goes through the
 * private escribir helper, which POSTs a JSON body with a caller-supplied idempotency key and
 * decodes the reply as the return type the public method declares. Reads are plain GETs that put
 * ids in the path and filters in query parameters. The class keeps no state of its own, and every
 * path is relative, so it resolves against the injected client's configuration.
 */
package com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.CierreDiarioRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.MovimientoSimpleRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.RevertirMovimientoRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.TransferenciaFuenteRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.CierreFuenteDiarioResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * The client is the only field, and every request below uses it, so its configuration sets the
 * host and serialization for all calls.
 */
class MovimientoFuenteApiService(private val client: HttpClient) {

    // POST JSON con cabecera de idempotencia.
    private suspend inline fun <reified B, reified T> escribir(ruta: String, idempotencyKey: String, body: B): T =
        client.post(ruta) {
            // The key is added unchanged on every write, so a caller who retries the same
            // operation has to pass the same key again.
            header("X-Idempotency-Key", idempotencyKey)
            // setBody depends on this content type to serialize B as JSON, so this line has to
            // stay inside the same request block.
            contentType(ContentType.Application.Json)
            // Since B and T are reified, complete types like List<MovimientoFuenteResponse> reach
            // both serialization and decoding, and T is inferred from each caller's declared
            // return type.
            setBody(body)
        }.body()

    suspend fun registrarSaldoInicial(
        idempotencyKey: String,
        request: MovimientoSimpleRequest,
    ): MovimientoFuenteResponse =
        escribir("movimientos-fuente/saldo-inicial", idempotencyKey, request)

    suspend fun registrarIngreso(
        idempotencyKey: String,
        request: MovimientoSimpleRequest,
    ): MovimientoFuenteResponse =
        escribir("movimientos-fuente/ingreso", idempotencyKey, request)

    suspend fun registrarEgreso(
        idempotencyKey: String,
        request: MovimientoSimpleRequest,
    ): MovimientoFuenteResponse =
        escribir("movimientos-fuente/egreso", idempotencyKey, request)

    // Devuelve la lista de movimientos creados por la transferencia.
    suspend fun registrarTransferencia(
        idempotencyKey: String,
        request: TransferenciaFuenteRequest,
    ): List<MovimientoFuenteResponse> =
        escribir("movimientos-fuente/transferencia", idempotencyKey, request)

    /**
     * The positive and negative adjustments take the same request type, so only the path sets the
     * direction.
     */
    suspend fun registrarAjustePositivo(
        idempotencyKey: String,
        request: MovimientoSimpleRequest,
    ): MovimientoFuenteResponse =
        escribir("movimientos-fuente/ajuste-positivo", idempotencyKey, request)

    suspend fun registrarAjusteNegativo(
        idempotencyKey: String,
        request: MovimientoSimpleRequest,
    ): MovimientoFuenteResponse =
        escribir("movimientos-fuente/ajuste-negativo", idempotencyKey, request)

    /**
     * This returns one movement, while revertirTransferencia uses the same request type but a
     * different path and gets a list back.
     */
    suspend fun revertirMovimiento(
        idempotencyKey: String,
        request: RevertirMovimientoRequest,
    ): MovimientoFuenteResponse =
        escribir("movimientos-fuente/revertir", idempotencyKey, request)

    // Revierte toda una transferencia y devuelve la lista de movimientos resultantes.
    suspend fun revertirTransferencia(
        idempotencyKey: String,
        request: RevertirMovimientoRequest,
    ): List<MovimientoFuenteResponse> =
        escribir("movimientos-fuente/revertir-transferencia", idempotencyKey, request)

    /**
     * The result is neither paged nor filtered, so the whole list for the opening is decoded at
     * once.
     */
    suspend fun listarPorApertura(aperturaCajaId: Long): List<MovimientoFuenteResponse> =
        client.get("movimientos-fuente/apertura/$aperturaCajaId").body()

    // [origenTipo]: cada valor se envía como un parámetro "origenTipo" repetido.
    suspend fun listarPorFuente(
        fuenteDineroId: Long,
        desde: String,
        hasta: String,
        origenTipo: List<String>,
        page: Int,
        size: Int,
    ): PageResponse<MovimientoFuenteResponse> =
        client.get("movimientos-fuente/fuente/$fuenteDineroId") {
            // desde and hasta are sent as given, with no date parsing or validation here.
            parameter("desde", desde)
            parameter("hasta", hasta)
            // An empty list sends no origenTipo parameter at all, and a list ["A","B"] becomes
            // origenTipo=A&origenTipo=B.
            origenTipo.forEach { parameter("origenTipo", it) }
            parameter("page", page)
            parameter("size", size)
        }.body()

    // Exporta el estado de cuenta de una fuente y devuelve los bytes del archivo.
    suspend fun exportarEstadoCuenta(
        fuenteDineroId: Long,
        formato: String,
        desde: String,
        hasta: String,
    ): ByteArray =
        client.get("movimientos-fuente/fuente/$fuenteDineroId/exportar") {
            // formato goes out unchecked, and decoding the body as ByteArray returns the raw file
            // bytes with no JSON parsing.
            parameter("formato", formato)
            parameter("desde", desde)
            parameter("hasta", hasta)
        }.body()

    /**
     * This read is a GET, so unlike ejecutarCierreDiario it carries no idempotency header.
     */
    suspend fun obtenerUltimoCierre(fuenteDineroId: Long): CierreFuenteDiarioResponse =
        client.get("movimientos-fuente/fuente/$fuenteDineroId/ultimo-cierre").body()

    suspend fun ejecutarCierreDiario(
        idempotencyKey: String,
        request: CierreDiarioRequest,
    ): CierreFuenteDiarioResponse =
        escribir("movimientos-fuente/cierre-diario", idempotencyKey, request)
}
