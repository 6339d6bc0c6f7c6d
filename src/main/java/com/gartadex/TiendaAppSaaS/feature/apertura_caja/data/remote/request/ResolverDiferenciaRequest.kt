/*
 * Serializable request body with two required strings, a new state and its justification; neither
 * has a default.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ResolverDiferenciaRequest(
    val nuevoEstado: String,
    val justificacion: String
)
