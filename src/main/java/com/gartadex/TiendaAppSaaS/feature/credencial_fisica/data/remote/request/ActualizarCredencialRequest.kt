package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Cuerpo de `PUT credenciales-fisicas/{id}`.
 */
@Serializable
data class ActualizarCredencialRequest(
    val codigoTrackId: String? = null
)
