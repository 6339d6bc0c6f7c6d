/*
 * Builds an OkHttp-backed Ktor client from a timeout profile and the caller's configuration, using
 * only HTTP/1.1 and without OkHttp's own connection retries. A separate extension tells whether a
 * throwable looks like a dropped connection.
 */
package com.gartadex.TiendaAppSaaS.core.network

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import java.io.EOFException
import java.net.SocketException
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Protocol

internal fun createPlatformHttpClient(
    profile: HttpClientProfile,
    configure: HttpClientConfig<*>.() -> Unit,
): HttpClient = HttpClient(OkHttp) {
    configure()
    engine {
        config {
            // Connection failures reach the caller instead of being retried silently by OkHttp.
            retryOnConnectionFailure(false)
            protocols(listOf(Protocol.HTTP_1_1))
            // Keeps at most 5 idle connections, each evicted after 45 idle seconds.
            connectionPool(ConnectionPool(5, 45, TimeUnit.SECONDS))
            connectTimeout(profile.connectMillis, TimeUnit.MILLISECONDS)
            readTimeout(profile.readMillis, TimeUnit.MILLISECONDS)
            writeTimeout(profile.writeMillis, TimeUnit.MILLISECONDS)
            // Sets the write timeout on each call's chain, with the Long milliseconds narrowed by
            // toInt.
            addInterceptor { chain ->
                chain.withWriteTimeout(profile.writeMillis.toInt(), TimeUnit.MILLISECONDS)
                    .proceed(chain.request())
            }
            // Un 503 con `Retry-After: 0` se entrega sin esa cabecera.
            addNetworkInterceptor { chain ->
                val response = chain.proceed(chain.request())
                if (response.code == 503) {
                    val retryAfter = response.header("Retry-After")
                    // Only a numeric zero matches: "0" or "00" is removed, while "5" or a date
                    // string stays.
                    if (retryAfter != null && retryAfter.toLongOrNull() == 0L) {
                        return@addNetworkInterceptor response.newBuilder()
                            .removeHeader("Retry-After").build()
                    }
                }
                response
            }
        }
    }
}

internal fun Throwable.isStaleConnection(): Boolean = when (this) {
    is EOFException -> true
    is SocketException -> true
    else -> {
        // A null message becomes empty and matches nothing, while "Connection reset by peer"
        // lowercases to a match.
        val message = message?.lowercase().orEmpty()
        listOf("unexpected end of stream", "connection reset", "broken pipe", "stream closed")
            .any(message::contains)
    }
}
