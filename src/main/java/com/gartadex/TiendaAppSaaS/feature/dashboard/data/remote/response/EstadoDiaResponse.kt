/*
 * Decodes two day-status flags; any missing key defaults to false.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class EstadoDiaResponse(
    val hayAperturas: Boolean = false,
    val turnoAbierto: Boolean = false
)
