package com.gartadex.TiendaAppSaaS.feature.pos.data.remote.stream

import kotlinx.serialization.Serializable

/**
 * Evento de caja recibido por el stream SSE.
 */
@Serializable
internal data class SseEventoCaja(
    val tag: String = "",
    val referenciaId: Long? = null,
    val cajaId: Long? = null
)
