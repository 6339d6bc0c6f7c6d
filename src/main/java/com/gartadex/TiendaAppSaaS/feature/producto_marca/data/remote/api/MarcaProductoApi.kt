/*
 * Wraps a Ktor HttpClient around the brand endpoints under relative "producto/marcas" paths, and
 * decodes JSON replies into response types with body(). Reads and deletes are single calls.
 * Creation builds a multipart form: a "marca" part holding the request as JSON text, and an
 * optional "imagen" part of WebP bytes, sent with an idempotency header. Image replacement sends
 * the same image part on its own by PUT, while field updates go as a plain JSON body.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.ActualizarMarcaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.CrearMarcaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

class MarcaProductoApi(
    private val client: HttpClient
) {
    suspend fun listarActivos(): List<MarcaComboResponse> =
        client.get("producto/marcas/listar-activos").body()

    suspend fun listarTodos(): List<MarcaResponse> =
        client.get("producto/marcas/listar-todos").body()

    suspend fun obtenerPorId(id: Long): MarcaResponse =
        client.get("producto/marcas/detalle/$id").body()

    suspend fun crearMarca(
        idempotencyKey: String,
        request: CrearMarcaRequest,
        imagen: ByteArray?
    ): MarcaResponse {
        // The form part takes a string, so the request is serialized here and labeled
        // application/json by its own part header, rather than relying on the client's content
        // negotiation.
        val json = Json.encodeToString(CrearMarcaRequest.serializer(), request)

        val parts = formData {
            append(
                "marca",
                json,
                headers = Headers.build {
                    append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                }
            )
            // With a null image, only the "marca" part is sent.
            if (imagen != null) {
                webp("imagen", imagen)
            }
        }

        return client.submitFormWithBinaryData(
            url = "producto/marcas/crear",
            formData = parts
        ) {
            // The key is passed through unchanged; the caller is responsible for producing it and
            // for reusing it when retrying.
            header("X-Idempotency-Key", idempotencyKey)
        }.body()
    }

    /**
     * No response body is read, so only the call completing signals success.
     */
    suspend fun actualizar(id: Long, request: ActualizarMarcaRequest) {
        client.put("producto/marcas/actualizar/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun actualizarImagen(id: Long, imagen: ByteArray) {
        val parts = formData {
            webp("imagen", imagen)
        }

        client.submitFormWithBinaryData(
            url = "producto/marcas/$id/actualizar-imagen",
            formData = parts
        ) {
            // submitFormWithBinaryData uses POST by default, so the method is switched to PUT
            // here.
            method = HttpMethod.Put
        }
    }

    suspend fun eliminar(id: Long) {
        client.delete("producto/marcas/eliminar/$id")
    }

    /**
     * Uses its own path, separate from eliminar; like eliminar, it ignores the reply.
     */
    suspend fun eliminarFisico(id: Long) {
        client.delete("producto/marcas/eliminar-fisico/$id")
    }

    suspend fun reactivar(id: Long) {
        client.post("producto/marcas/reactivar/$id")
    }

    // Adds the bytes as a WebP file part named after the field.
    private fun FormBuilder.webp(campo: String, bytes: ByteArray) {
        append(
            key = campo,
            value = bytes,
            headers = Headers.build {
                append(HttpHeaders.ContentType, "image/webp")
                // The filename comes from the field name, so "imagen" yields imagen.webp.
                append(HttpHeaders.ContentDisposition, "filename=\"$campo.webp\"")
            }
        )
    }

}
