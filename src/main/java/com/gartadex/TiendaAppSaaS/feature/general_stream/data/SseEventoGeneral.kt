package com.gartadex.TiendaAppSaaS.feature.general_stream.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Evento del stream general.
 */
@Serializable
internal data class SseEventoGeneral(
    val tag: String = "",
    val referenciaId: Long? = null,
    val datos: JsonObject? = null,
    val mensaje: String? = null
)
