/*
 * Serializable request body that names the original movement to revert by its id, with a required
 * description and an optional observation.
 */
package com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class RevertirMovimientoRequest(
    val movimientoOriginalId: Long,
    val descripcion: String,
    val observacion: String? = null
)
