/*
 * Calls the company profile endpoints over Ktor: it reads the profile, sends edits as a JSON PUT,
 * and uploads the logo or image as WebP through one shared multipart helper. The two uploads
 * differ only in URL and form field name.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.request.ActualizarEmpresaRequest
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

/** Perfil de la empresa de la sesión (la empresa va implícita en el token). */
class EmpresaApiService(private val client: HttpClient) {

    suspend fun obtenerPerfil(): EmpresaPerfilResponse =
        client.get("empresa/perfil").body()

    suspend fun actualizarPerfil(request: ActualizarEmpresaRequest) {
        client.put("empresa/perfil") {
            // The JSON content type tells the client to serialize the request object as JSON.
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    suspend fun subirLogo(webp: ByteArray) = subir("empresa/logo", "logo", webp)

    suspend fun subirImagen(webp: ByteArray) = subir("empresa/imagen", "imagen", webp)

    private suspend fun subir(url: String, campo: String, webp: ByteArray) {
        client.submitFormWithBinaryData(
            url = url,
            formData = formData {
                // The field name also names the file, so the logo goes in part logo with filename
                // logo.webp. The form is sent with PUT instead of the POST that
                // submitFormWithBinaryData uses by default.
                append(campo, webp, Headers.build {
                    append("Content-Type", "image/webp")
                    append("Content-Disposition", "filename=\"$campo.webp\"")
                })
            }
        ) { method = HttpMethod.Put }
    }
}
