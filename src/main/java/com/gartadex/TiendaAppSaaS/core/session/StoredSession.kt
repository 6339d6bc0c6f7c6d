/*
 * Holds persisted session state (tokens, roles, permissions, device and register settings, refresh
 * bookkeeping and company identity) as one serializable value.
 */
package com.gartadex.TiendaAppSaaS.core.session

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding data that lacks some keys still yields a session.
 */
@Serializable
data class StoredSession(
    val token: String? = null,
    val refreshToken: String? = null,
    val expiresAt: String? = null,
    val roles: List<String> = emptyList(),
    val permisos: List<String> = emptyList(),
    val deviceMode: String? = null,
    val cajaId: Long? = null,
    val codigoCaja: String? = null,
    val colorSeed: String? = null,
    val rememberSession: Boolean = true,

    val refreshIdempotencyKey: String? = null,
    val ultimoRefreshEn: Long? = null,

    val generation: String? = null,

    val usuarioEmpresaId: Long? = null,
    val empresaId: Long? = null,
    val usuarioId: Long? = null,
    val nombreEmpresa: String? = null,
    val codigoEmpresa: String? = null,
    val tieneOtrasEmpresas: Boolean = false,
) {
    /**
     * Returns a fixed string, so logging a session never prints tokens or any other field.
     */
    override fun toString(): String =
        "StoredSession(tokens=[redactados])"
}
