package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import io.ktor.server.websocket.WebSocketServerSession

/** Una pantalla conectada por su WebSocket. */
class ConexionPantalla(
    val sesion: WebSocketServerSession,
    val pantallaUuid: String,
) {
    /** Instante (epoch ms) de la última respuesta recibida. */
    @Volatile
    var ultimaRespuesta: Long = System.currentTimeMillis()
}
