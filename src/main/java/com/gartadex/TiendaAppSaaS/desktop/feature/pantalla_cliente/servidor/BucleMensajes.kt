package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import io.ktor.server.websocket.WebSocketServerSession
import io.ktor.websocket.Frame
import io.ktor.websocket.readText

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Bucle de la sesión: atiende los frames entrantes mientras un job hermano envía pings.
 * Los frames de otro tipo se ignoran; un `Close` termina el bucle.
 */
internal suspend fun PantallaClienteServidor.bucleMensajes(sesion: WebSocketServerSession, nueva: ConexionPantalla) {
    // coroutineScope returns only after the pinger ends, so the finally below is what lets this
    // function finish.
    coroutineScope {
        val pinger = launch { enviarPings(nueva, sesion) }
        try {
            for (frame in sesion.incoming) {
                // Any incoming frame, not only a Pong, counts as a sign of life.
                nueva.ultimaRespuesta = System.currentTimeMillis()
                when (frame) {
                    is Frame.Ping -> sesion.outgoing.send(Frame.Pong(frame.data))
                    is Frame.Pong -> medirLatencia(frame.data)
                    is Frame.Text -> procesarMensaje(frame.readText())
                    is Frame.Close -> break
                    else -> Unit
                }
            }
        } finally {
            // Runs on every exit: a Close, a closed channel or an exception.
            pinger.cancel()
        }
    }
}
