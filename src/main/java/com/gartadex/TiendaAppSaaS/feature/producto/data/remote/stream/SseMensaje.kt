/*
 * Decodes one stream message and keeps data as a raw JsonElement for later decoding; every field
 * may be omitted, and tipo then becomes empty.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.stream

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class SseMensaje(
    val tipo: String = "",
    val data: JsonElement? = null,
    val mensaje: String? = null
)
