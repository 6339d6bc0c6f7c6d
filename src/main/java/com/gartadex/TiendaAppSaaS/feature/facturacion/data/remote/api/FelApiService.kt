/*
 * Wraps three FEL endpoints on the injected Ktor client: a NIT lookup, certification of a sale,
 * and fetching the FEL document linked to a sale. Each call decodes the response body straight
 * into its DTO with body(). The paths are relative, so they resolve against whatever base the
 * client was configured with. Nothing here catches or translates errors.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CertificarFelRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.ConsultaNitResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DocumentoFelResponse

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/** Acceso REST de FEL: consulta de NIT, certificación y documento de una venta. */
class FelApiService(private val client: HttpClient) {

    suspend fun consultarNit(nit: String): ConsultaNitResponse =
        client.get("fel/nit/$nit").body()

    suspend fun certificar(request: CertificarFelRequest): DocumentoFelResponse =
        client.post("fel/certificar") {
            // Declares the body as JSON so the client's serialization can encode the request
            // object. Without it, setBody has no format to encode the data class with.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * Looks the document up by sale id, not by document id, so a caller that only holds the sale
     * can still reach its certified document.
     */
    suspend fun obtenerDocumentoPorVenta(ventaId: Long): DocumentoFelResponse =
        client.get("fel/documentos/venta/$ventaId").body()
}
