package com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class CerrarSesionRequest(
    val refreshToken: String
) {
    // El refresh token no aparece en los logs.
    override fun toString(): String = "CerrarSesionRequest(refreshToken=[redactado])"
}
