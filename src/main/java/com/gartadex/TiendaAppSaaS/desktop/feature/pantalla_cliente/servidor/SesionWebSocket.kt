package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import io.ktor.server.websocket.WebSocketServerSession

/**
 * Trata una sesión WebSocket entrante delegando en [atender].
 */
internal suspend fun PantallaClienteServidor.sesionWebSocket(sesion: WebSocketServerSession) {
    // Exceptions from atender reach the caller unchanged.
    atender(sesion)
}
