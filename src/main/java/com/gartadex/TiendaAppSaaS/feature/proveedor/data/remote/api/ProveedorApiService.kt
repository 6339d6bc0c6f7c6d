/*
 * Wraps the supplier HTTP endpoints on the injected Ktor client, one suspend method per call,
 * deserializing JSON bodies into the response types. Listing and export share the same
 * filter-to-query mapping, so both see identical filtering. Creation calls carry a caller-supplied
 * idempotency key header, while updates and deletions return nothing. Contact endpoints are nested
 * under a supplier id, so each needs both the supplier id and, where relevant, the contact id.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.ActualizarContactoProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.ActualizarProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.CrearContactoProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.CrearProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorResumenResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorFiltroConsulta
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class ProveedorApiService(
    private val client: HttpClient
) {

    /**
     * Ktor's parameter() appends nothing for a null value, so any unset filter field is left out
     * of the query string rather than sent empty.
     */
    private fun HttpRequestBuilder.filtros(filtro: ProveedorFiltroConsulta) {
        parameter("q", filtro.q)
        parameter("estado", filtro.estado)
        parameter("permiteCredito", filtro.permiteCredito)
        parameter("conDeuda", filtro.conDeuda)
        parameter("orden", filtro.orden)
        parameter("direccion", filtro.direccion)
    }

    /**
     * Page number and size are passed through unchecked, after the filter parameters, so the
     * meaning of a first page or a zero size is up to the server.
     */
    suspend fun listarPaginado(
        filtro: ProveedorFiltroConsulta,
        pagina: Int,
        tamano: Int
    ): PageResponse<ProveedorResumenResponse> {
        return client.get("proveedores") {
            filtros(filtro)
            parameter("pagina", pagina)
            parameter("tamano", tamano)
        }.body()
    }

    /**
     * Asking body() for a ByteArray returns the raw response bytes, so the file comes back
     * undecoded in whatever format the formato parameter requested.
     */
    suspend fun exportar(formato: String, filtro: ProveedorFiltroConsulta): ByteArray {
        return client.get("proveedores/exportar") {
            parameter("formato", formato)
            filtros(filtro)
        }.body()
    }

    suspend fun obtenerSelector(): List<ProveedorSelectorResponse> {
        return client.get("proveedores/selector").body()
    }

    suspend fun obtenerPorId(id: Long): ProveedorDetalleResponse {
        return client.get("proveedores/$id").body()
    }

    /**
     * The key is sent unchanged in X-Idempotency-Key, so the caller decides whether a retry reuses
     * it.
     */
    suspend fun crearProveedor(
        idempotencyKey: String,
        request: CrearProveedorRequest
    ): ProveedorResumenResponse {
        return client.post("proveedores") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    suspend fun actualizarProveedor(
        id: Long,
        request: ActualizarProveedorRequest
    ) {
        // The response is not read, so the caller gets no updated data back and must reload it if
        // needed.
        client.put("proveedores/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * The reason travels as a query parameter, unlike eliminarProveedorFisico, which uses a
     * separate eliminar-fisico path and sends no reason.
     */
    suspend fun eliminarProveedor(id: Long, razon: String) {
        client.delete("proveedores/$id") { parameter("razon", razon) }
    }

    suspend fun eliminarProveedorFisico(id: Long) {
        client.delete("proveedores/eliminar-fisico/$id")
    }

    suspend fun subirImagen(
        id: Long,
        imagen: ByteArray
    ): String {
        // The bytes are sent as a multipart part named imagen, always labelled image/webp with
        // filename imagen.webp, whatever their real format.
        val response = client.submitFormWithBinaryData(
            url = "proveedores/$id/imagen",
            formData = formData {
                append("imagen", imagen, Headers.build {
                    append(HttpHeaders.ContentType, "image/webp")
                    append(HttpHeaders.ContentDisposition, "filename=\"imagen.webp\"")
                })
            }
        )

        // The body is returned as plain text rather than deserialized, leaving its meaning to the
        // caller.
        return response.bodyAsText()
    }

    suspend fun crearContacto(
        idempotencyKey: String,
        id: Long,
        request: CrearContactoProveedorRequest
    ): ContactoProveedorResponse {
        // Same idempotency handling as crearProveedor, with the contact created under the given
        // supplier id.
        return client.post("proveedores/$id/contactos") {
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    suspend fun actualizarContacto(
        id: Long,
        contactoId: Long,
        request: ActualizarContactoProveedorRequest
    ) {
        client.put("proveedores/$id/contactos/$contactoId") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * Both ids form the path, so the contact is addressed only through its supplier.
     */
    suspend fun eliminarContacto(id: Long, contactoId: Long) {
        client.delete("proveedores/$id/contactos/$contactoId")
    }
}
