package com.gartadex.TiendaAppSaaS.feature.general_stream.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Estructura de los mensajes SSE generales.
 * 'data' se guarda como JsonElement sin interpretar.
 */
@Serializable
internal data class SseMensajeGeneral(
    val tipo: String = "",
    val data: JsonElement? = null,
    val mensaje: String? = null
)
