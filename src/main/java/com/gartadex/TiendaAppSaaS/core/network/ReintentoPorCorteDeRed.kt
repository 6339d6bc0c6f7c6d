package com.gartadex.TiendaAppSaaS.core.network

import co.touchlab.kermit.Logger
import io.ktor.client.plugins.api.Send
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.HttpMethod
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** Header de idempotencia. */
const val HEADER_IDEMPOTENCIA = "X-Idempotency-Key"

/**
 * Plugin de reintento ante cortes de red.
 *
 * Reintenta el envío cuando la falla es de red, para lo cual se usan 4 guardas:
 *  1. Solo falla de conexión ([isNetworkFailure]).
 *  2. La coroutine sigue activa ([ensureActive]).
 *  3. Método idempotente o con [HEADER_IDEMPOTENCIA].
 *  4. No es una renovación de sesión (la cubre el autenticador).
 */
val ReintentoPorCorteDeRed = createClientPlugin(
    "ReintentoPorCorteDeRed",
    ::ReintentoPorCorteDeRedConfig,
) {
    val esperarRed = pluginConfig.esperarRed
    on(Send) { request ->
        var reintentoTrasSer = false
        var reintentosStale = 0

        // Exits only by return or throw: at most two stale retries plus one retry after waiting,
        // so four attempts in all.
        while (true) {
            try {
                return@on proceed(request)
            } catch (e: CancellationException) {
                // No es un "corte": respetamos la cancelación.
                throw e
            } catch (e: Exception) {
                currentCoroutineContext().ensureActive() // 2. cancelación
                // A blank idempotency key counts as absent, so a POST with an empty header is not
                // retried.
                val seguro = request.method == HttpMethod.Get ||
                    request.method == HttpMethod.Head ||
                    !request.headers[HEADER_IDEMPOTENCIA].isNullOrBlank() // 3
                // Branch order matters: the refresh check comes first, so a refresh failure that
                // looks like a network failure is still never retried here.
                when {
                    // 4. renovación de sesión: la cubre el autenticador.
                    e is RefreshTransientException -> throw e
                    !e.isNetworkFailure() -> throw e // 1
                    !seguro -> throw e
                    // Stale connection: reintentar YA, hasta 2×.
                    // No consume el reintento-tras-espera de abajo.
                    e.isStaleConnection() && reintentosStale < 2 -> {
                        reintentosStale++
                        Logger.w("ReintentoDeRed") {
                            "Reintento de ${request.method.value}"
                        }
                    }
                    // Checked before calling esperarRed, so the wait runs at most once per
                    // request.
                    reintentoTrasSer -> throw e
                    !esperarRed() -> throw e // no volvió la red → rendirse
                    else -> {
                        reintentoTrasSer = true
                        Logger.w("ReintentoDeRed") {
                            "Reintento de ${request.method.value}"
                        }
                    }
                }
            }
        }
        // El bucle solo sale por return o throw.
        @Suppress("UNREACHABLE_CODE")
        error("Reintento sin salida")
    }
}
