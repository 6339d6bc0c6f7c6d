package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.stream

import kotlinx.serialization.Serializable

/** Payload SSE operacional (servidor). */
@Serializable
data class SseEventoOperacional(
    val tag: String = "",
    val referenciaId: Long? = null,
    val cajaId: Long? = null,
)
