/*
 * Attaches bearer tokens from the persisted session to requests sent to the configured API base,
 * except the login, register and refresh endpoints. On each send it resolves the request's session
 * origin, refreshes proactively when no Authorization header is set, and refuses to send if that
 * session's generation has changed. A 401, whether returned as a response or thrown as
 * ResponseException, triggers one reactive refresh and a retry with the new token. Generation
 * changes and transient refresh failures surface as RefreshTransientException.
 */
package com.gartadex.TiendaAppSaaS.core.network

import com.gartadex.TiendaAppSaaS.core.session.SesionOrigen
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.Send
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.Url
import io.ktor.util.AttributeKey

/**
 * Marks a request that already used its single 401 recovery, so a second 401 is returned without
 * another refresh.
 */
private val Recuperaciones401 = AttributeKey<Int>("Recuperaciones401")
/**
 * Lets a caller pin a request to a specific session; when it is absent, the active session is
 * resolved and stored here.
 */
val SesionDePeticion = AttributeKey<SesionOrigen>("SesionDePeticion")

/**
 * Null when no valid session exists for that id, which compares unequal to the origin's generation
 * and so counts as a change.
 */
private fun generacionActual(authenticator: RefreshAuthenticator, origen: SesionOrigen): String? =
    authenticator.preferences.sesionVigente(origen.usuarioEmpresaId)?.generation

val SesionAutenticada: ClientPlugin<SesionAutenticadaConfig> = createClientPlugin(
    name = "SesionAutenticada",
    createConfiguration = ::SesionAutenticadaConfig
) {
    val authenticator = pluginConfig.authenticator
    val raiz = Url(pluginConfig.baseUrl)

    on(Send) { request ->
        val destino = request.url.build()
        val path = destino.encodedPath
        // The exclusions are built by appending to the base path, e.g. a base path of "/v1/"
        // excludes "/v1/auth/login".
        val rutaProtegida = destino.protocol == raiz.protocol &&
            destino.host == raiz.host &&
            destino.port == raiz.port &&
            path.startsWith(raiz.encodedPath) &&
            path != "${raiz.encodedPath}auth/login" &&
            path != "${raiz.encodedPath}auth/register" &&
            path != "${raiz.encodedPath}auth/refresh"
        if (!rutaProtegida) return@on proceed(request)

        // Storing the resolved origin on the attributes keeps the same session for the retry
        // performed later on this request.
        val origenPeticion = request.attributes.getOrNull(SesionDePeticion)
            ?: authenticator.preferences.sesionActivaVigente()
                ?.origen
                ?.also { request.attributes.put(SesionDePeticion, it) }

        // El refresco proactivo solo aplica a peticiones con sesión persistida y sin Authorization explícito.
        val sesion = origenPeticion?.let { authenticator.preferences.sesion(it.usuarioEmpresaId) }
        val token = sesion?.token?.takeIf { it.isNotBlank() }
        if (
            origenPeticion != null &&
            request.headers[HttpHeaders.Authorization] == null &&
            token != null
        ) {
            // SessionRejected aborts before anything is sent; Success replaces the header with the
            // refreshed token.
            when (
                val refresh = authenticator.refrescarProactivamente(origenPeticion)
            ) {
                is RefreshAuthenticator.RefreshOutcome.Success ->
                    request.headers[HttpHeaders.Authorization] = "Bearer ${refresh.token}"
                RefreshAuthenticator.RefreshOutcome.SessionRejected ->
                    throw UnauthorizedException("Sesión expirada")
                RefreshAuthenticator.RefreshOutcome.TransientFailure -> {
                    // Se usa el token guardado en ese momento si existe; si no, el leído al inicio.
                    val tokenFresco = origenPeticion.let { authenticator.preferences.sesion(it.usuarioEmpresaId) }
                        ?.token
                    request.headers[HttpHeaders.Authorization] = "Bearer ${tokenFresco ?: token}"
                }
            }
        }

        // Read after the proactive step, so it holds the bearer actually sent, which authenticate
        // uses to judge whether the token was already replaced.
        val autorizacionOriginal = request.headers[HttpHeaders.Authorization]
        if (
            origenPeticion != null &&
            token != null &&
            generacionActual(authenticator, origenPeticion) != origenPeticion.generation
        ) {
            // La sesión cambió de generación desde que se leyó; no se envía con un bearer obsoleto.
            throw RefreshTransientException()
        }

        var rechazoOriginal: ResponseException? = null
        // A 401 may arrive as a thrown ResponseException or as a plain response; both end up in
        // respuesta, and rechazoOriginal keeps the exception so callers still see it when no retry
        // succeeds.
        val respuesta = try {
            proceed(request)
        } catch (rechazo: ResponseException) {
            if (rechazo.response.status != HttpStatusCode.Unauthorized) throw rechazo
            rechazoOriginal = rechazo
            rechazo.response.call
        }
        if (respuesta.response.status != HttpStatusCode.Unauthorized) {
            rechazoOriginal?.let { throw it }
            return@on respuesta
        }

        // No retry when the request carried no bearer, there was no persisted token, or recovery
        // was already used.
        if (
            autorizacionOriginal.isNullOrBlank() ||
            token == null ||
            request.attributes.getOrNull(Recuperaciones401).let { it != null && it >= 1 }
        ) {
            rechazoOriginal?.let { throw it }
            return@on respuesta
        }

        // Set before refreshing so a 401 on the retried request cannot start another refresh.
        request.attributes.put(Recuperaciones401, 1)
        when (
            val refresh = authenticator.authenticate(autorizacionOriginal, origenPeticion)
        ) {
            is RefreshAuthenticator.RefreshOutcome.Success -> {
                // Reads the body of the discarded 401 before the request is sent again.
                respuesta.response.bodyAsText()
                // Cannot be null here: a non-null token is only obtained from a non-null origin.
                val origenActual = origenPeticion!!
                // La sesión pudo cambiar de generación mientras se refrescaba.
                if (generacionActual(authenticator, origenActual) != origenActual.generation) {
                    throw RefreshTransientException()
                }
                request.headers[HttpHeaders.Authorization] = "Bearer ${refresh.token}"
                proceed(request)
            }
            // The rejected session is reported through the original 401, thrown or returned as it
            // first arrived.
            RefreshAuthenticator.RefreshOutcome.SessionRejected -> {
                rechazoOriginal?.let { throw it }
                respuesta
            }
            RefreshAuthenticator.RefreshOutcome.TransientFailure -> {
                respuesta.response.bodyAsText()
                // Se informa como fallo transitorio, no como nuevo 401.
                throw RefreshTransientException()
            }
        }
    }
}
