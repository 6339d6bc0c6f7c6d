package com.gartadex.TiendaAppSaaS.feature.pos.data.remote.stream

import co.touchlab.kermit.Logger
import com.gartadex.TiendaAppSaaS.core.network.HttpClientFactory
import com.gartadex.TiendaAppSaaS.feature.pos.domain.CajaEnVivo
import com.gartadex.TiendaAppSaaS.feature.pos.domain.EventoCaja
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.sse.SSEClientException
import io.ktor.client.plugins.sse.sse
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.json.JsonNull
import java.util.concurrent.CancellationException

/**
 * Cliente SSE de caja en vivo ([CajaEnVivo]). Abre `v1/stream/caja` y traduce cada marco
 * `update` a un [EventoCaja.Cambio].
 *
 * **No reintenta solo**: si el stream se corta, manda [EventoCaja.Cerrado] o
 * [EventoCaja.Error] y termina.
 *
 * Usa `channelFlow` + `client.sse { ... }` para poder llamar `send` desde la lambda `suspend`
 * de `sse`.
 */
class CajaStreamService(private val client: HttpClient) : CajaEnVivo {

    /**
     * The flow is cold, so each collector opens its own connection.
     */
    override fun escuchar(): Flow<EventoCaja> = channelFlow {
        try {
            client.sse("v1/stream/caja", request = {
                header(HttpHeaders.Accept, ContentType.Text.EventStream.toString())
            }) {
                // Sent only once the connection is open, before any frame.
                send(EventoCaja.Conectado)
                incoming.collect { evento ->
                    val data = evento.data ?: return@collect
                    if (data.isBlank()) return@collect

                    // A frame that does not parse is skipped, so one malformed frame never ends
                    // the stream.
                    val mensaje = runCatching {
                        HttpClientFactory.json.decodeFromString<SseMensajeCaja>(data)
                    }.getOrNull() ?: return@collect

                    // The JSON `tipo` wins; when it is blank the SSE event name is used instead,
                    // and uppercasing lets "update" match "UPDATE".
                    val tipo = mensaje.tipo
                        .ifBlank { evento.event ?: "" }
                        .uppercase()

                    // Unknown types are ignored. Sending Cerrado or Error here does not stop
                    // collection; reading continues until the server ends the stream.
                    when (tipo) {
                        "UPDATE" -> {
                            val payload = mensaje.data ?: return@collect
                            // An explicit JSON `null` arrives as JsonNull rather than Kotlin null,
                            // so it needs its own check.
                            if (payload is JsonNull) return@collect

                            val cambio = runCatching {
                                HttpClientFactory.json.decodeFromJsonElement(SseEventoCaja.serializer(), payload)
                            }.getOrNull() ?: return@collect

                            send(
                                EventoCaja.Cambio(
                                    tag = cambio.tag,
                                    referenciaId = cambio.referenciaId,
                                    cajaId = cambio.cajaId,
                                )
                            )
                        }
                        // Cierre "suave": se lo maneja como un corte normal, no como un error.
                        "TIMEOUT", "DISCONNECT" -> send(EventoCaja.Cerrado)
                        // Errores o cuota del servidor: error sin fallo de autenticación.
                        "ERROR", "LIMIT" -> send(EventoCaja.Error(sinPermiso = false))
                        else -> Unit
                    }
                }
            }
            // incoming terminó normalmente (sin excepción): trátalo como un corte más.
            send(EventoCaja.Cerrado)
        } catch (e: CancellationException) {
            // Cancellation must escape; otherwise the general catch below would report a
            // collector's cancellation as an Error event.
            throw e
        } catch (e: Exception) {
            // El código HTTP (p. ej. 401/403) llega dentro de [ResponseException] o
            // [SSEClientException], si hubo respuesta.
            val codigo = (e as? ResponseException)?.response?.status?.value
                ?: (e as? SSEClientException)?.response?.status?.value
            Logger.w(tag = TAG) {
                "Canal de caja cortado (estado ${codigo ?: "sin respuesta"})"
            }
            // authFallida is true only for 401 or 403; with no response the code is null and it
            // stays false.
            send(
                EventoCaja.Error(
                    sinPermiso = codigo == 401 || codigo == 403,
                )
            )
        }
    }

    private companion object {
        private const val TAG = "CajaEnVivo"
    }
}
