package com.gartadex.TiendaAppSaaS.feature.pos.data.remote.stream

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Mensaje de caja recibido por el stream SSE.
 */
@Serializable
internal data class SseMensajeCaja(
    val tipo: String = "",
    val data: JsonElement? = null,
    val mensaje: String? = null
)
