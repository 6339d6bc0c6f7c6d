/*
 * Builds Ktor HttpClients whose plugins and timeouts depend on an HttpClientProfile. One
 * configuration lambda is applied either to a caller-supplied engine or to
 * createPlatformHttpClient. Every client shares the same Json settings, targets baseUrl by
 * default, fails on non-2xx responses and logs through Kermit. Only SSE clients get the SSE
 * plugin, only REST clients get the retry and long-operation plugins, and SesionAutenticada is
 * added only when a RefreshAuthenticator is given and the profile is not REFRESH.
 */
package com.gartadex.TiendaAppSaaS.core.network

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.sse.SSE
import io.ktor.serialization.kotlinx.json.json

import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json

object HttpClientFactory {
    /**
     * Lenient decoding: unknown JSON keys are ignored, and null or unknown enum values for fields
     * with defaults fall back to those defaults. Absent nullable fields are not written on encode.
     */
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
    }

    fun create(
        profile: HttpClientProfile = HttpClientProfile.REST,
        baseUrl: String = "https://backend.example/api/",
        engine: HttpClientEngine? = null,
        logLevel: LogLevel = LogLevel.NONE,
        logger: Logger = object : Logger {
            override fun log(message: String) {
                co.touchlab.kermit.Logger.d(tag = "HTTP") { message }
            }
        },
        esperarRed: suspend () -> Boolean = { delay(800); true },
        refreshAuthenticator: RefreshAuthenticator? = null
    ): HttpClient {
        // Typed as HttpClientConfig<*> so the same block fits any engine type.
        val configure: HttpClientConfig<*>.() -> Unit = {
            // Los 3xx no se siguen y, con expectSuccess, se tratan como error.
            expectSuccess = true
            followRedirects = false
            defaultRequest {
                url(baseUrl)
            }
            install(ContentNegotiation) { json(HttpClientFactory.json) }
            // Un plazo de 0 en el perfil significa sin limite.
            install(HttpTimeout) {
                connectTimeoutMillis = profile.connectMillis
                // For example, REST keeps 20_000 ms, while SSE's 0 becomes Long.MAX_VALUE so an
                // open event stream is never cut.
                socketTimeoutMillis = profile.readMillis.takeIf { it > 0L } ?: Long.MAX_VALUE
                requestTimeoutMillis = profile.totalMillis.takeIf { it > 0L } ?: Long.MAX_VALUE
            }
            install(Logging) {
                this.logger = logger
                this.level = logLevel
                // The Authorization header value is masked in logs.
                sanitizeHeader { it.equals("Authorization", ignoreCase = true) }
            }
            if (profile == HttpClientProfile.SSE) {
                install(SSE)
            }
            if (profile == HttpClientProfile.REST) {
                // The esperarRed hook is passed only here, so it has no effect for SSE or REFRESH
                // clients.
                install(ReintentoPorCorteDeRed) { this.esperarRed = esperarRed }
                install(TimeoutOperacionLarga)
            }
            // El cliente REFRESH nunca lleva la sesion autenticada.
            if (refreshAuthenticator != null && profile != HttpClientProfile.REFRESH) {
                install(SesionAutenticada) {
                    this.authenticator = refreshAuthenticator
                    this.baseUrl = baseUrl
                }
            }
        }
        // Sin engine explicito, la plataforma elige el cliente segun el perfil.
        return if (engine != null) HttpClient(engine, configure)
        else createPlatformHttpClient(profile, configure)
    }
}
