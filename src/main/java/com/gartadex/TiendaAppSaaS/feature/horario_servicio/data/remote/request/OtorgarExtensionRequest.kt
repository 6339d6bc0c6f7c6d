/*
 * Serializable request body pairing one user-company id with a minute count, where either field
 * may be left null.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class OtorgarExtensionRequest(
    val usuarioEmpresaId: Long? = null,
    val minutos: Int? = null
)
