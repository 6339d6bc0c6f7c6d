/*
 * Wraps a Ktor HttpClient to call the quotation endpoints under the relative path "cotizaciones".
 * The calls cover creating a quotation, fetching one by id, listing by page, exporting, changing
 * state and converting to a sale. Each method sends one request, and all but cambiarEstado read
 * the response body into their declared return type through body(). Paths are relative, so where
 * they resolve depends on the base URL set on the injected client.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CambiarEstadoCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CrearCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionLigeroResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaLigeroResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class CotizacionApiService(private val client: HttpClient) {

    suspend fun crear(request: CrearCotizacionRequest): CotizacionLigeroResponse =
        client.post("cotizaciones") {
            // Declaring JSON lets the client's content negotiation choose a serializer for the
            // request object passed to setBody.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun obtenerPorId(id: Long): CotizacionDetalleResponse =
        client.get("cotizaciones/$id").body()

    suspend fun listarPaginado(estado: String?, clienteId: Long?, page: Int, size: Int, desde: String? = null, hasta: String? = null, orden: String? = null, direccion: String? = null): PageResponse<CotizacionResumenResponse> = client.get("cotizaciones") {
        // Each null filter is left out of the query string rather than sent empty, while page and
        // size are always sent.
        estado?.let { parameter("estado", it) }
        clienteId?.let { parameter("clienteId", it) }
        desde?.let { parameter("desde", it) }
        hasta?.let { parameter("hasta", it) }
        orden?.let { parameter("orden", it) }
        direccion?.let { parameter("direccion", it) }
        parameter("page",  page)
        parameter("size",  size)
    }.body()

    /**
     * The whole response body is read into memory as raw bytes; formato is always sent, and the
     * other filters only when non-null.
     */
    suspend fun exportar(formato: String, estado: String?, clienteId: Long?, desde: String?, hasta: String?): ByteArray = client.get("cotizaciones/exportar") {
        parameter("formato", formato)
        estado?.let { parameter("estado", it) }
        clienteId?.let { parameter("clienteId", it) }
        desde?.let { parameter("desde", it) }
        hasta?.let { parameter("hasta", it) }
    }.body()

    /**
     * The response body is never read, so the caller gets Unit back.
     */
    suspend fun cambiarEstado(id: Long, request: CambiarEstadoCotizacionRequest) {
        client.post("cotizaciones/$id/estado") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun convertirAVenta(id: Long, bodegaId: Long): VentaLigeroResponse =
        client.post("cotizaciones/$id/convertir") {
            // bodegaId goes in the query string and no body is set, so no content type is declared
            // here.
            parameter("bodegaId", bodegaId)
        }.body()
}
