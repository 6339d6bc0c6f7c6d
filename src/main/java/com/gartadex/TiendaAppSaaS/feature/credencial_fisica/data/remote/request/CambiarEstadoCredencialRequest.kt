package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Cuerpo de `PUT credenciales-fisicas/{id}/estado`.
 */
@Serializable
data class CambiarEstadoCredencialRequest(
    val estado: String,
    val motivo: String? = null
)
