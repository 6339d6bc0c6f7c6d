/*
 * Code-and-name pair decoded by kotlinx.serialization; missing fields fall back to empty strings.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class MotivoConsumoInternoResponse(
    val codigo: String = "",
    val nombre: String = ""
)
