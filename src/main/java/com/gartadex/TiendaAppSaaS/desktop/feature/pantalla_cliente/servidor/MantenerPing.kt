/*
 * Keeps a WebSocket session alive by pinging every ten seconds, and closes it with GOING_AWAY once
 * the connection's last reply is more than thirty seconds old.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import io.ktor.server.websocket.WebSocketServerSession
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Envía pings periódicos y cierra la conexión que deja de responder. */
internal suspend fun CoroutineScope.mantenerPing(
    nueva: ConexionPantalla,
    servidor: PantallaClienteServidor,
    sesion: WebSocketServerSession
) {
    while (isActive) {
        delay(10_000L)
        // The check runs before each ping. For example, a last reply 31 seconds ago gives 31_000 >
        // 30_000, so the session closes.
        if (System.currentTimeMillis() - nueva.ultimaRespuesta > 30_000L) {
            servidor.log.warning("Pantalla sin respuesta, se cierra la conexión")
            sesion.close(CloseReason(CloseReason.Codes.GOING_AWAY, "Sin respuesta"))
            return
        }
        // The ping payload is the 8 bytes of the current System.nanoTime().
        sesion.outgoing.send(Frame.Ping(ByteBuffer.allocate(8).putLong(System.nanoTime()).array()))
    }
}
