package com.gartadex.TiendaAppSaaS.core.session

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

/** Convierte una sesión guardada al formato [StoredSession]. */
fun SesionGuardada.aStoredSession(generation: String?, rememberSession: Boolean): StoredSession =
    StoredSession(
        token = token,
        refreshToken = refreshToken,
        expiresAt = expiresAt,
        roles = roles,
        permisos = permisos,
        deviceMode = deviceMode,
        cajaId = cajaId,
        codigoCaja = codigoCaja,
        colorSeed = colorSeed,
        rememberSession = rememberSession,
        refreshIdempotencyKey = refreshIdempotencyKey,
        ultimoRefreshEn = ultimoRefreshEn,
        refreshCallGeneration = generation,
        usuarioEmpresaId = usuarioEmpresaId,
        empresaId = empresaId,
        userId = usuarioId,
        nombreEmpresa = nombreEmpresa,
        codigoEmpresa = codigoEmpresa,
        tieneOtrasEmpresas = tieneOtrasEmpresas,
    )

/** Verifica si el access token sigue vigente con un margen de seguridad de 30 s. */
fun SesionGuardada.vigente(ahoraMs: Long): Boolean {
    // La expiración es una fecha-hora local de America/Guatemala.
    val expiraMs = runCatching {
        // The text has no offset, so it is read as Guatemala local time; an unparseable value
        // counts as expired.
        LocalDateTime.parse(expiresAt).toInstant(ZonaGuatemala).toEpochMilliseconds()
    }.getOrNull() ?: return false // sin fecha de expiración parseable: se considera no vigente
    // Strictly less than: with expiraMs = 100_000, the token is current only while ahoraMs <
    // 70_000.
    return ahoraMs + 30_000L < expiraMs
}

/** Zona horaria en la que se interpreta la fecha de expiración. */
private val ZonaGuatemala: TimeZone = TimeZone.of("America/Guatemala")
