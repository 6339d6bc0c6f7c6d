/*
 * Turns one product's server-sent event stream into a flow of live product events. `escuchar`
 * opens an SSE session on the injected client and emits `Conectado` once it is open. It then
 * decodes each message as `SseMensaje` and maps its type to `Actualizado`, `Cerrado` or `Error`. A
 * terminal type sets a local flag that stops reading. Connection failures become `Error`, while
 * coroutine cancellation is rethrown unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.stream

import co.touchlab.kermit.Logger
import com.gartadex.TiendaAppSaaS.core.network.HttpClientFactory
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.domain.EventoProductoEnVivo
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoEnVivo
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.sse.SSEClientException
import io.ktor.client.plugins.sse.sse
import io.ktor.client.request.header
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.transformWhile
import kotlinx.serialization.json.JsonNull

/** Implementación de [ProductoEnVivo] sobre el SSE de Ktor. */
class ProductoStreamService(private val client: HttpClient) : ProductoEnVivo {

    override fun escuchar(productoId: Long): Flow<EventoProductoEnVivo> = channelFlow {
        // Set by a closing or error message: reading stops there and nothing follows it.
        var terminado = false
        try {
            // `sse` suspends until the session ends, so the lines after this block run only once
            // the server closes the stream or a terminal message stops collection.
            client.sse(
                urlString = "v1/stream/productos/$productoId",
                request = { header("Accept", "text/event-stream") },
            ) {
                send(EventoProductoEnVivo.Conectado)
                // `transformWhile` checks the flag only after `emit` has run the collect body, so
                // the terminal message is fully handled before reading stops and no later event is
                // processed.
                incoming.transformWhile { emit(it); !terminado }.collect { event ->
                    val crudo = event.data?.takeIf { it.isNotBlank() } ?: return@collect
                    // Malformed JSON is dropped silently rather than failing the stream.
                    val msg = runCatching {
                        HttpClientFactory.json.decodeFromString(SseMensaje.serializer(), crudo)
                    }.getOrNull() ?: return@collect

                    // Discriminador del mensaje, con fallback al `event` del servidor.
                    // `UPDATE` sin `data` se ignora.
                    val tipo = msg.tipo.ifBlank { event.event.orEmpty() }.uppercase()
                    // The type is upper-cased, so an empty `tipo` with a server event of "update"
                    // is handled as "UPDATE".
                    when (tipo) {
                        "PING" -> Unit // latido: se ignora
                        "UPDATE" -> {
                            // An absent `data` field or an explicit JSON null both skip the
                            // message.
                            val dato = msg.data?.takeUnless { it is JsonNull } ?: return@collect
                            runCatching {
                                HttpClientFactory.json.decodeFromJsonElement(
                                    ProductoDetailCompleteFull.serializer(), dato,
                                )
                            }.onSuccess { send(EventoProductoEnVivo.Actualizado(it)) }
                                .onFailure {
                                    // An update that cannot be decoded is only logged; the stream
                                    // stays open.
                                    Logger.w("ProductoEnVivo") { "UPDATE ilegible del producto $productoId" }
                                }
                        }
                        "TIMEOUT", "DISCONNECT" -> {
                            send(EventoProductoEnVivo.Cerrado)
                            // The flag is set after `send`, and `return@collect` hands control
                            // back to `transformWhile`, which then ends the loop.
                            terminado = true
                            return@collect
                        }
                        "ERROR", "LIMIT" -> {
                            // Errors reported by the server always pass false as the second
                            // argument, unlike the 401/403 check on connection failures below.
                            send(EventoProductoEnVivo.Error(msg.mensaje ?: "Error del stream", false))
                            terminado = true
                            return@collect
                        }
                        else -> Unit // tipo desconocido: se ignora
                    }
                }
            }
            // Bucle agotado sin mensaje de cierre → tratarlo como cerrado.
            if (!terminado) send(EventoProductoEnVivo.Cerrado)
        } catch (e: CancellationException) {
            // This catch must precede the generic one, because `CancellationException` is also an
            // `Exception`.
            throw e // cancelación legítima de la corrutina: no se traduce a un Error
        } catch (e: Exception) {
            // Fallo de conexión → estado Error. 401/403 marcan la sesión como caducada.
            val status = (e as? ResponseException)?.response?.status?.value
                ?: (e as? SSEClientException)?.response?.status?.value
            // The status is read from whichever of the two exception types carries a response;
            // otherwise it stays null.
            Logger.w("ProductoEnVivo") { "Stream del producto $productoId cortado (estado ${status ?: "sin respuesta"})" }
            send(
                EventoProductoEnVivo.Error(
                    e.message ?: "Conexión perdida",
                    status == 401 || status == 403,
                ),
            )
        }
    }
}
