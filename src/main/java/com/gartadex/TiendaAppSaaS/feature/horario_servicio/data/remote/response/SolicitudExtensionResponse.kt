/*
 * Serializable payload with nullable usuarioEmpresaId and nombre, both defaulting to null.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class SolicitudExtensionResponse(
    val usuarioEmpresaId: Long? = null,
    val nombre: String? = null
)
