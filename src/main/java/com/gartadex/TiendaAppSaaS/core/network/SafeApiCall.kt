package com.gartadex.TiendaAppSaaS.core.network

import co.touchlab.kermit.Logger
import com.gartadex.TiendaAppSaaS.core.network.dto.RespuestaBackend
import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.bodyAsText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.SerializationException

/**
 * Ejecutor centralizado de llamadas a la API.
 *
 * [execute] / [executeGet] capturan:
 *
 *  - `ResponseException` → lee el cuerpo, intenta parsear el
 *    [RespuestaBackend] y lo convierte en un [BackendException] con el código
 *    HTTP real (o en [UnauthorizedException] ante un 401).
 *  - Otros fallos → [BackendException] con código `0` si es un fallo de red,
 *    `-1` en caso contrario.
 *
 * Si el cuerpo de error no se puede parsear, se usa un mensaje genérico por
 * código de estado.
 */
object SafeApiCall {

    /** Ejecuta la llamada; sube el mensaje del backend ante la falla. */
    suspend fun <T> execute(tag: String, block: suspend () -> T): T =
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: BackendException) {
            // Passed through unchanged so a nested execute does not wrap it again and turn its
            // code into -1.
            throw e
        } catch (e: ResponseException) {
            // If the coroutine was cancelled, this throws CancellationException instead of
            // reporting a backend error.
            currentCoroutineContext().ensureActive()
            val codigoHttp = e.response.status.value
            val raw = e.response.bodyAsText()
            val respuesta = parseRespuestaBackend(raw)
            // Order of preference: the first field error, then the backend message, then a generic
            // one. An empty 401 gives "Sesión expirada"; an empty 503 gives "Error HTTP 503".
            val mensaje = respuesta?.errores?.values?.firstOrNull()
                ?: respuesta?.mensaje
                ?: if (codigoHttp == 401) "Sesión expirada" else "Error HTTP $codigoHttp"
            Logger.w("SafeApiCall") { "[$tag] HTTP $codigoHttp (${respuesta?.codigo.orEmpty()})" }
            if (codigoHttp == 401) {
                // Sesión inválida/expirada.
                // El mensaje/código del backend se conservan para diagnóstico.
                throw UnauthorizedException(mensaje, respuesta?.codigo, respuesta, e)
            }
            throw BackendException(mensaje, codigoHttp, respuesta?.codigo, respuesta, e)
        } catch (e: Exception) {
            // Captura amplia: traduce cualquier fallo del canal en un error
            // tipado. CancellationException ya fue re-lanzada arriba, así que la
            // cancelación de la coroutine nunca se traga aquí.
            currentCoroutineContext().ensureActive()
            val esRedPura = e.isNetworkFailure()
            // 0 means a network failure and -1 any other failure. Neither is a real HTTP status,
            // so callers can tell them apart from codigoHttp.
            val codigo = if (esRedPura) 0 else -1
            Logger.w("SafeApiCall") { "[$tag] Fallo de llamada (estado $codigo)" }
            val mensaje = when {
                esRedPura -> "Error de red: ${e.message}"
                e.message != null -> e.message!!
                else -> "Error desconocido (${e::class.simpleName})"
            }
            throw BackendException(mensaje, codigo, cause = e)
        }

    /** Alias semánticamente explícito para lecturas. */
    suspend fun <T> executeGet(tag: String, block: suspend () -> T): T = execute(tag, block)

    /** Parseo tolerante: el cuerpo puede estar vacío o no ser el contrato esperado. */
    fun parseRespuestaBackend(raw: String?): RespuestaBackend? {
        // A null or blank body returns null without attempting to decode.
        if (raw.isNullOrBlank()) return null
        return try {
            HttpClientFactory.json.decodeFromString(RespuestaBackend.serializer(), raw)
        } catch (_: SerializationException) {
            null
        } catch (_: IllegalArgumentException) {
            // Un cuerpo no parseable no debe ocultar el error HTTP real
            // que reporta el llamador.
            null
        }
    }
}
