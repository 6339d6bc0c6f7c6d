/*
 * Decodes capture permissions; missing keys default to capture allowed, no block reason, and costs
 * hidden.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class CapturaPermisosResponse(
    val puedeCapturar: Boolean = true,
    val motivoBloqueo: String? = null,
    val puedeVerCostos: Boolean = false
)
