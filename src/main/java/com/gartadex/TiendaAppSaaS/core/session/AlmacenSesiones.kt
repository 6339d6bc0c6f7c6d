package com.gartadex.TiendaAppSaaS.core.session

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.serialization.Serializable

/**
 * Forma persistida del almacén multi-sesión.
 *
 * - [sesiones] se indexa por [SesionGuardada.usuarioEmpresaId] como texto.
 * - [sesionActivaId], cuando existe, es la clave de la sesión activa.
 *
 * Este contrato no contiene campos de biometría, PIN ni PIN previo.
 */
@Serializable
data class AlmacenSesiones(
    val version: Int = VERSION_ACTUAL,
    val usuarioId: Long,
    val sesionActivaId: Long?,
    val sesiones: Map<String, SesionGuardada>,
) {
    /** Sesión guardada activa, si la hay. */
    val activa: SesionGuardada?
        get() = sesionActivaId?.let { sesiones[it.toString()] }

    /** Lookup por identidad canónica, sin presumir cuál está activa. */
    fun sesion(usuarioEmpresaId: Long): SesionGuardada? = sesiones[usuarioEmpresaId.toString()]

    /** Sesiones guardadas distintas de la activa. */
    val alternativas: List<SesionGuardada>
        get() = sesiones.values.filter { it.usuarioEmpresaId != sesionActivaId }

    /**
     * This overrides the data-class toString, which would print every saved session. Only the
     * count is shown, so tokens never reach logs.
     */
    override fun toString(): String = "AlmacenSesiones(sesiones=${sesiones.size}, tokens=[redactados])"

    companion object {
        /**
         * This is the default for version, so a store built without a version is stamped with the
         * current format.
         */
        const val VERSION_ACTUAL = 1
    }
}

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
        generation = generation,
        usuarioEmpresaId = usuarioEmpresaId,
        empresaId = empresaId,
        usuarioId = usuarioId,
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
