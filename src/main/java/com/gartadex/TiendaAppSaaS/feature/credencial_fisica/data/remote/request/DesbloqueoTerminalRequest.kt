package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Cuerpo de `POST credencial/desbloqueo`: código de la credencial que desbloquea la terminal.
 */
@Serializable
data class DesbloqueoTerminalRequest(
    val codigoAcceso: String
)
