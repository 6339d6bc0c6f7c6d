package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.stream

import co.touchlab.kermit.Logger
import com.gartadex.TiendaAppSaaS.core.network.HttpClientFactory
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.EventoTurno
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.TurnosEnVivo
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.sse.SSEClientException
import io.ktor.client.plugins.sse.sse
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.json.JsonNull

/**
 * Implementación de [TurnosEnVivo] sobre el endpoint Server-Sent Events
 * `v1/stream/turnos`.
 */
class TurnosStreamService(private val client: HttpClient) : TurnosEnVivo {

    /**
     * Each run ends with one trailing event: Cerrado when the stream ends normally, or Error when
     * it fails.
     */
    override fun escuchar(): Flow<EventoTurno> = channelFlow {
        try {
            client.sse(
                urlString = "v1/stream/turnos",
                request = { header(HttpHeaders.Accept, "text/event-stream") },
            ) {
                // Si el handshake falla, este bloque no se ejecuta y se cae al
                // catch de abajo.
                send(EventoTurno.Conectado)
                incoming.collect { evento ->
                    val cuerpo = evento.data?.takeIf(String::isNotBlank) ?: return@collect
                    // A payload that does not parse is dropped, so one bad message never ends the
                    // stream.
                    val mensaje = runCatching {
                        HttpClientFactory.json.decodeFromString<SseMensajeTurno>(cuerpo)
                    }.getOrNull() ?: return@collect
                    // Si el envelope no trae tipo, se usa el nombre del evento SSE.
                    val tipo = mensaje.tipo.ifBlank { evento.event.orEmpty() }
                    // Locale.ROOT keeps matching independent of the device locale. Unknown types
                    // are ignored.
                    when (tipo.uppercase(Locale.ROOT)) {
                        "UPDATE" -> {
                            // An UPDATE with absent or JSON null data carries nothing to map and
                            // is skipped.
                            val data = mensaje.data
                                ?.takeIf { it !is JsonNull }
                                ?: return@collect
                            runCatching {
                                HttpClientFactory.json.decodeFromJsonElement(
                                    SseEventoOperacional.serializer(),
                                    data,
                                )
                            }.getOrNull()?.let {
                                // The envelope's referenciaId is the cash session id.
                                send(EventoTurno.Cambio(tag = it.tag, referenciaId = it.referenciaId))
                            }
                        }
                        "TIMEOUT", "DISCONNECT" -> send(EventoTurno.Cerrado)
                        // ERROR y LIMIT no invalidan la sesión.
                        "ERROR", "LIMIT" -> send(EventoTurno.Error(sinPermiso = false))
                    }
                }
            }
            // El stream terminó sin evento de cierre: se informa como cerrado.
            send(EventoTurno.Cerrado)
        } catch (e: CancellationException) {
            // Cancellation must propagate; catching it below would emit an Error when the
            // collector simply stops.
            throw e
        } catch (e: Exception) {
            // Ktor puede reportar el rechazo del handshake como
            // [ResponseException] o como [SSEClientException]: se revisan ambos.
            val status = (e as? ResponseException)?.response?.status?.value
                ?: (e as? SSEClientException)?.response?.status?.value
            // status is null when no HTTP response exists, such as a network failure.
            Logger.w(tag = "TurnosEnVivo") {
                "Stream de turnos cortado (estado ${status ?: "sin respuesta"})"
            }
            // 401/403: la sesión fue rechazada.
            send(EventoTurno.Error(sinPermiso = status == 401 || status == 403))
        }
    }
}
