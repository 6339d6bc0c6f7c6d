/*
 * Serializable reply to a transfer creation, carrying only its numeric id.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class CrearTransferenciaResponse(
    val id: Long
)
