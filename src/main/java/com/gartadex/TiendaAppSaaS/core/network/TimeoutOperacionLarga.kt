package com.gartadex.TiendaAppSaaS.core.network

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.timeout
import io.ktor.http.encodedPath

/**
 * Timeouts por llamada para operaciones de backend largas:
 *  - /sembrar, /confirmar y /anular de conteos de inventario: 120 s.
 *  - /confirmar de ventas, /api/ventas/cobrar y /api/consolidado-cf/lotes: 60 s.
 *
 * socketTimeoutMillis toma el timeout de la operación y requestTimeoutMillis le suma un margen
 * para acotar la duración total de la petición.
 */
private const val MARGEN_TOTAL_OPERACION_LARGA_MS: Long = 30_000L

val TimeoutOperacionLarga: ClientPlugin<Unit> = createClientPlugin("TimeoutOperacionLarga") {
    onRequest { request, _ ->
        val socketTimeoutMillis = timeoutOperacionLarga(request.url.encodedPath) ?: return@onRequest
        request.timeout {
            this.socketTimeoutMillis = socketTimeoutMillis
            // Total cap is the socket timeout plus the margin: 120 000 + 30 000 = 150 000 ms for
            // conteos.
            requestTimeoutMillis = socketTimeoutMillis + MARGEN_TOTAL_OPERACION_LARGA_MS
        }
    }
}

/**
 * Null leaves the client's default timeouts untouched; matching uses the encoded path, so a query
 * string never affects it.
 */
fun timeoutOperacionLarga(path: String): Long? = when {
    path.startsWith("/api/inventario/conteos/") &&
        listOf("/sembrar", "/confirmar", "/anular").any { path.endsWith(it) } -> 120_000L
    // Matches any path under /api/ventas/ ending in /confirmar, whatever segments lie between.
    path.startsWith("/api/ventas/") && path.endsWith("/confirmar") -> 60_000L
    path == "/api/ventas/cobrar" -> 60_000L
    path == "/api/consolidado-cf/lotes" -> 60_000L
    else -> null
}
