package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

/**
 * Paths here are relative, so the client needs a base URL set.
 */
class ProductoApiService(private val client: HttpClient){
    // Baja pasa razon como query param; el resto va sin cuerpo.
    suspend fun darDeBaja(id: Long, razon: String) {
        // The reason travels URL-encoded in the query string.
        client.delete("productos/$id") { parameter("razon", razon) }
    }

    // Borrado definitivo del producto, sin cuerpo.
    suspend fun eliminarFisico(id: Long) {
        client.delete("productos/eliminar-fisico/$id")
    }

    // === IMAGENES 
    /** Parte multipart WebP; el nombre del campo (full|thumb) se mapea a full.webp / thumb.webp. */
    private fun FormBuilder.webp(campo: String, bytes: ByteArray) {
        append(campo, bytes, Headers.build {
            append(HttpHeaders.ContentType, "image/webp")
            // The filename comes from the field name, so "thumb" is sent as thumb.webp.
            append(HttpHeaders.ContentDisposition, "filename=\"$campo.webp\"")
        })
    }

    /** Multipart full+thumb en el MISMO request. PUT productos/{id}/asignar-imagen, o actualizar-imagen si reemplazar. */
    suspend fun subirFotoPrincipal(id:Long, reemplazar:Boolean, full:ByteArray, thumb:ByteArray): String =
        client.put("productos/$id/${if(reemplazar) "actualizar-imagen" else "asignar-imagen"}") {
            // Both sizes go in one multipart body under the field names full and thumb. The
            // server's reply comes back as raw text, unparsed.
            setBody(MultiPartFormDataContent(formData { webp("full", full); webp("thumb", thumb) }))
        }.bodyAsText()

}
