package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.stream

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Formato de mensaje SSE.
 * [tipo] = nombre lógico del evento de dominio.
 */
@Serializable
data class SseMensajeTurno(
    val tipo: String = "",
    val data: JsonElement? = null,
    val mensaje: String? = null,
)
