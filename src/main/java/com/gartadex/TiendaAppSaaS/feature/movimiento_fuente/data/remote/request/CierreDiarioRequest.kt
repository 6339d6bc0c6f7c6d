/*
 * Serializable payload that pairs a money-source id with a closing date string.
 */
package com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class CierreDiarioRequest(
    val fuenteDineroId: Long,
    val fechaCierre: String
)
