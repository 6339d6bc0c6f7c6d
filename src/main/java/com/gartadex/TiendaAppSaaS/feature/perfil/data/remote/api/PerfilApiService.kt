/*
 * Wraps a Ktor HttpClient to call the profile, credential and session endpoints, using relative
 * paths that resolve against whatever base the client is configured with. Reads decode the
 * response body into the matching response type. Writes send a JSON body or a multipart upload and
 * discard the response. The methods share no state beyond the client, so they can be called in any
 * order.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request.ActualizarDatosPersonalesRequest
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request.CambiarCodigoCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request.CambiarContrasenaRequest
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.MiCredencialResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.PerfilResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

/**
 * Holds only the injected client and keeps no state of its own, so one instance can serve
 * concurrent coroutines as far as the client allows.
 */
class PerfilApiService(private val client: HttpClient) {

    // ── Perfil ────────────────────────────────────────────────────────────────
    suspend fun obtenerPerfil() =
        client.get("perfil").body<PerfilResponse>()

    /**
     * The request object is serialized as JSON by whatever content negotiation the client has
     * installed, and the caller gets no return value.
     */
    suspend fun actualizarDatosPersonales(request: ActualizarDatosPersonalesRequest) {
        client.put("perfil/datos-personales") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    /**
     * The bytes are sent unchanged, so callers must pass data already encoded as WebP to match the
     * declared part type.
     */
    suspend fun subirFotoPerfil(webp: ByteArray) {
        client.submitFormWithBinaryData(
            url = "perfil/foto",
            formData = formData {
                // The part is named "foto", and its headers label it as a WebP file called
                // foto_perfil.webp.
                append("foto", webp, Headers.build {
                    append("Content-Type", "image/webp")
                    append("Content-Disposition", "filename=\"foto_perfil.webp\"")
                })
            }
        ) { method = HttpMethod.Put }
    }

    // ── Cambiar contraseña ────────────────────────────────────────────────────
    suspend fun cambiarContrasena(request: CambiarContrasenaRequest) {
        client.put("perfil/contrasena") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    // ── Credencial ────────────────────────────────────────────────────────────
    suspend fun obtenerMiCredencial() =
        client.get("perfil/credencial").body<MiCredencialResponse>()

    suspend fun cambiarCodigoCredencial(request: CambiarCodigoCredencialRequest) {
        client.put("perfil/credencial/codigo") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }

    // ── Sesiones ──────────────────────────────────────────────────────────────
    suspend fun obtenerSesionesActivas() =
        client.get("perfil/sesiones/activas").body<List<SesionActivaResponse>>()

    suspend fun obtenerHistorialSesiones() =
        client.get("perfil/sesiones/historial").body<List<SesionHistorialResponse>>()

    /**
     * The id is placed into the path exactly as given, with no escaping done here.
     */
    suspend fun cerrarSesion(sessionUuid: String) {
        client.delete("perfil/sesiones/$sessionUuid")
    }

    suspend fun cerrarTodasLasSesiones() {
        client.delete("perfil/sesiones/todas")
    }
}
