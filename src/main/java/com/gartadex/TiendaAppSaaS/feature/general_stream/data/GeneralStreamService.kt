package com.gartadex.TiendaAppSaaS.feature.general_stream.data

import co.touchlab.kermit.Logger

import com.gartadex.TiendaAppSaaS.core.network.HttpClientFactory
import com.gartadex.TiendaAppSaaS.feature.general_stream.domain.EventoGeneral
import com.gartadex.TiendaAppSaaS.feature.general_stream.domain.GeneralEnVivo

import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.sse.SSEClientException
import io.ktor.client.plugins.sse.sse
import io.ktor.client.request.header

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

import kotlinx.serialization.json.JsonNull

import java.util.concurrent.CancellationException

/**
 * Implementación de [GeneralEnVivo] que abre una conexión SSE al endpoint
 * `v1/stream/general` y decodifica el envoltorio [SseMensajeGeneral] en
 * eventos globales de la app ([EventoGeneral]).
 *
 * Si la conexión falla se emite un [EventoGeneral.Error], marcando la
 * necesidad de re-autenticar cuando el servidor responde 401 o 403.
 */
class GeneralStreamService(
    private val client: HttpClient,
) : GeneralEnVivo {

    /**
     * channelFlow is needed because send is called from inside the SSE session block. The flow
     * completes when the session ends or fails. Cancelling the collector closes the connection and
     * is rethrown, not reported as Error.
     */
    override fun escuchar(): Flow<EventoGeneral> = channelFlow {
        try {
            client.sse(
                urlString = "v1/stream/general",
                request = { header("Accept", "text/event-stream") },
            ) {
                // La conexión SSE quedó abierta.
                send(EventoGeneral.Conectado)
                // Events with null or blank data, undecodable JSON or an unlisted tipo are dropped
                // without ending the stream.
                incoming.collect { evento ->
                    val cuerpo = evento.data?.takeIf { it.isNotBlank() } ?: return@collect
                    val mensaje =
                        runCatching {
                            HttpClientFactory.json.decodeFromString(SseMensajeGeneral.serializer(), cuerpo)
                        }.getOrNull() ?: return@collect

                    // El tipo vive en el envoltorio; si llegara vacío caemos al
                    // nombre de evento SSE como respaldo.
                    val tipo = mensaje.tipo.ifBlank { evento.event.orEmpty() }
                    // Matching ignores case, so "update" and "UPDATE" are handled alike. Types not
                    // listed here fall through with no action.
                    when (tipo.uppercase()) {
                        "UPDATE" -> {
                            // On UPDATE, a missing or JSON null payload is skipped, as is one that
                            // fails to decode.
                            val payload = mensaje.data?.takeIf { it !is JsonNull } ?: return@collect
                            val update = runCatching {
                                HttpClientFactory.json
                                    .decodeFromJsonElement(SseEventoGeneral.serializer(), payload)
                            }.getOrNull() ?: return@collect
                            send(update.toDomain())
                        }
                        // El servidor cerró la conexión con normalidad.
                        "TIMEOUT",
                        "DISCONNECT",
                            -> send(EventoGeneral.Cerrado)
                        "PING" -> Unit // latido: sin acción
                        // Fallo informado por el servidor; no requiere re-autenticar.
                        "ERROR",
                        "LIMIT",
                            -> send(EventoGeneral.Error(false))
                    }
                }
            }
            // El flujo terminó: avisamos del cierre.
            send(EventoGeneral.Cerrado)
        } catch (e: CancellationException) {
            // La cancelación se propaga.
            throw e
        } catch (e: Exception) {
            // The code is null when there is no HTTP response, such as after a network failure. In
            // that case reAuth is false.
            val codigo =
                ((e as? ResponseException)?.response?.status?.value)
                    ?: ((e as? SSEClientException)?.response?.status?.value)
            Logger.w("GeneralEnVivo") {
                "Canal general cortado (estado ${codigo ?: "sin respuesta"})"
            }
            // Un 401/403 marca el JWT como inválido; cualquier otro fallo no
            // requiere re-autenticar.
            val reAuth = codigo == 401 || codigo == 403
            // There is no reconnection here, and the flow ends after this event.
            send(EventoGeneral.Error(reAuth))
        }
    }

    /** Mapea el payload recibido al modelo de dominio. */
    private fun SseEventoGeneral.toDomain(): EventoGeneral.Cambio =
        EventoGeneral.Cambio(
            tag,
            referenciaId,
            datos,
            mensaje,
        )
}
