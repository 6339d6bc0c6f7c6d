/*
 * Wraps a Ktor HttpClient with one suspend call per combo operation on a REST API: create, update,
 * fetch, page through, read price history, upload images, delete and reactivate. Every path is
 * relative, so the client must be configured with a base URL. JSON bodies are set per call, and
 * typed responses are decoded with body().
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.api

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.ActualizarComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.CrearComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboCreadoResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ImagenComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.response.HistorialPrecioPresentacionResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class ComboApiService(private val client: HttpClient) {

    suspend fun crear(
        idempotencyKey: String,
        request: CrearComboRequest,
    ): ComboCreadoResponse =
        client.post("combos") {
            // The caller supplies the key, so retries of one logical create can resend the same
            // value.
            header("X-Idempotency-Key", idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * The response is not read, and the method returns nothing to confirm the update.
     */
    suspend fun actualizar(id: Long, request: ActualizarComboRequest) {
        client.put("combos/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun obtener(id: Long): ComboDetalleResponse =
        client.get("combos/$id").body()

    suspend fun paginar(page: Int, size: Int, estado: Boolean?): PageResponse<ComboListadoResponse> =
        client.get("combos/paginado") {
            parameter("page", page)
            parameter("size", size)
            // Ktor's parameter skips null values, so paginar(0, 20, null) requests
            // combos/paginado?page=0&size=20 with no estado filter.
            parameter("estado", estado)
        }.body()

    /**
     * Decodes into the presentation module's price-history response type.
     */
    suspend fun listarHistorial(id: Long): List<HistorialPrecioPresentacionResponse> =
        client.get("combos/$id/historial").body()

    // Adds a WebP image part named after the field.
    private fun FormBuilder.webp(campo: String, bytes: ByteArray) {
        append(campo, bytes, Headers.build {
            append(HttpHeaders.ContentType, "image/webp")
            // The field name becomes both the part name and the filename, so "thumb" is sent as
            // thumb.webp.
            append(HttpHeaders.ContentDisposition, "filename=\"$campo.webp\"")
        })
    }

    suspend fun subirImagen(
        id: Long,
        reemplazar: Boolean,
        full: ByteArray,
        thumb: ByteArray,
    ): ImagenComboResponse {
        // Upload goes to one of two endpoints: reemplazar=true with id 5 targets
        // combos/5/actualizar-imagen, and false targets combos/5/asignar-imagen.
        val path = if (reemplazar) "combos/$id/actualizar-imagen" else "combos/$id/asignar-imagen"
        return client.submitFormWithBinaryData(
            formData = formData {
                webp("full", full)
                webp("thumb", thumb)
            },
        ) {
            url(path)
            // submitFormWithBinaryData defaults to POST, so PUT must be set explicitly.
            method = HttpMethod.Put
        }.body()
    }

    suspend fun eliminar(id: Long) {
        // The response is ignored, as it is in reactivar.
        client.delete("combos/$id")
    }

    suspend fun reactivar(id: Long) {
        client.put("combos/$id/reactivar")
    }
}
