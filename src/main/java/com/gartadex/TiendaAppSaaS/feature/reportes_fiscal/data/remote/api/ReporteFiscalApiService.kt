/*
 * Wraps a shared Ktor HttpClient in one suspend call per fiscal reporting endpoint: sales and
 * purchase summaries, the monthly report and its PDF, paged document and purchase listings, and
 * consolidation candidates and lot certification. Each call builds a GET or POST on a relative
 * path, adds query parameters or a JSON body, and decodes the response with body(). The class
 * keeps no state of its own, so calls can run in any order.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.request.CertificarLoteRequest
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.CandidatoConsolidacionResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalComprasResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalComprasResumenResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalDocumentosResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalMesResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalResumenVentasResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.LoteCertificadoResponse

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ReporteFiscalApiService(private val client: HttpClient) {

    /**
     * The desde and hasta strings go into the query exactly as given; no date parsing or range
     * check happens here.
     */
    suspend fun resumenVentas(desde: String, hasta: String): FiscalResumenVentasResponse =
        client.get("reportes/fiscal/resumen") {
            parameter("desde", desde)
            parameter("hasta", hasta)
        }.body()

    suspend fun resumenCompras(desde: String, hasta: String): FiscalComprasResumenResponse =
        client.get("reportes/fiscal/compras/resumen") {
            parameter("desde", desde)
            parameter("hasta", hasta)
        }.body()

    suspend fun mes(anio: Int, mes: Int): FiscalMesResponse =
        client.get("reportes/fiscal/mes") {
            parameter("anio", anio)
            parameter("mes", mes)
        }.body()

    /**
     * Asking body() for a ByteArray gives the raw response bytes of the PDF instead of a decoded
     * JSON object.
     */
    suspend fun mesPdf(anio: Int, mes: Int): ByteArray =
        client.get("reportes/fiscal/mes/pdf") {
            parameter("anio", anio)
            parameter("mes", mes)
        }.body()

    suspend fun documentos(
        desde: String,
        hasta: String,
        vista: String,
        tipoDte: String?,
        receptorTipo: String?,
        q: String?,
        orden: String,
        direccion: String,
        page: Int,
        size: Int
    ): FiscalDocumentosResponse =
        client.get("reportes/fiscal/documentos") {
            parameter("desde", desde)
            parameter("hasta", hasta)
            parameter("vista", vista)
            // Ktor's parameter() skips null values, so leaving tipoDte, receptorTipo or q null
            // drops that filter from the query instead of sending an empty value.
            parameter("tipoDte", tipoDte)
            parameter("receptorTipo", receptorTipo)
            parameter("q", q)
            parameter("orden", orden)
            parameter("direccion", direccion)
            parameter("page", page)
            parameter("size", size)
        }.body()

    suspend fun compras(
        desde: String,
        hasta: String,
        credito: String,
        q: String?,
        orden: String,
        direccion: String,
        page: Int,
        size: Int
    ): FiscalComprasResponse =
        client.get("reportes/fiscal/compras") {
            parameter("desde", desde)
            parameter("hasta", hasta)
            parameter("credito", credito)
            parameter("q", q)
            parameter("orden", orden)
            parameter("direccion", direccion)
            parameter("page", page)
            parameter("size", size)
        }.body()

    suspend fun candidatosConsolidacion(
        fecha: String?,
        incluirResueltas: Boolean
    ): List<CandidatoConsolidacionResponse> =
        client.get("consolidado-cf/candidatos") {
            // With a null fecha the query carries only incluirResueltas, which Kotlin turns into
            // the text true or false.
            parameter("fecha", fecha)
            parameter("incluirResueltas", incluirResueltas)
        }.body()

    /**
     * The caller supplies the idempotency key, which goes out unchanged in the X-Idempotency-Key
     * header; this method never creates one.
     */
    suspend fun certificarLote(
        idempotencyKey: String,
        request: CertificarLoteRequest
    ): LoteCertificadoResponse =
        client.post("consolidado-cf/lotes") {
            header("X-Idempotency-Key", idempotencyKey)
            // The JSON content type tells Ktor's content negotiation how to serialize the request
            // object that setBody gets.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}
