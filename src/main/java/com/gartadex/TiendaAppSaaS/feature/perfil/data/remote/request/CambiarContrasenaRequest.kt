/*
 * Serializable request body that carries the current password and the new one.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class CambiarContrasenaRequest(
    val passwordActual: String,
    val passwordNueva: String
)
