/*
 * Holds a decoded login reply: access and refresh tokens, expiry, roles, permissions and optional
 * register and device settings.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Decoding fails if token, refreshToken or expiresAt is missing; the other fields fall back to
 * their defaults.
 */
@Serializable
data class LoginTokenResponse(
    val token: String,
    val roles: List<String> = emptyList(),
    val permisos: List<String> = emptyList(),
    val refreshToken: String,
    val expiresAt: String,
    val deviceMode: String? = null,
    val cajaId: Long? = null,
    val codigoCaja: String? = null,
    val colorSeed: String? = null,
    val tieneOtrasEmpresas: Boolean = false
) {
    // Keeps the tokens out of logs.
    override fun toString(): String = "LoginTokenResponse(tokens=[redactados])"
}
