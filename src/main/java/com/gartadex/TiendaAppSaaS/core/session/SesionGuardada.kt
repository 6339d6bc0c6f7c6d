/*
 * Holds a stored login session, with user, company and session ids, access and refresh tokens with
 * expiry, roles, permissions, device and cash-register settings, and refresh bookkeeping, as a
 * kotlinx-serializable value. Fields with defaults may be absent from serialized input.
 */
package com.gartadex.TiendaAppSaaS.core.session

import com.gartadex.TiendaAppSaaS.core.permission.DeviceMode
import kotlinx.serialization.Serializable

/**
 * Serialization still writes token and refreshToken in full; only toString hides them.
 */
@Serializable
data class SesionGuardada(
    val usuarioEmpresaId: Long,
    val usuarioId: Long,
    val empresaId: Long,
    val sessionId: String? = null,
    val token: String,
    val refreshToken: String,
    val expiresAt: String,
    val roles: List<String> = emptyList(),
    val permisos: List<String> = emptyList(),
    val tieneOtrasEmpresas: Boolean = false,
    val deviceMode: String? = null,
    val cajaId: Long? = null,
    val codigoCaja: String? = null,
    val colorSeed: String? = null,
    val nombreEmpresa: String? = null,
    val codigoEmpresa: String? = null,
    // Clave de idempotencia persistida para el refresh.
    val refreshIdempotencyKey: String? = null,
    // Momento del último refresh.
    val ultimoRefreshEn: Long? = null
) {
    /**
     * True only when DeviceMode.from maps deviceMode to POS or TV; any other result gives false.
     */
    val esSesionUnica: Boolean
        get() = DeviceMode.from(deviceMode).let { it == DeviceMode.POS || it == DeviceMode.TV }

    // Redacta los tokens en toString().
    override fun toString(): String =
        "SesionGuardada(usuarioEmpresaId=$usuarioEmpresaId, tokens=[redactados])"
}
