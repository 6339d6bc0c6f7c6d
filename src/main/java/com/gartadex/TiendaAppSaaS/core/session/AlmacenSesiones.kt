package com.gartadex.TiendaAppSaaS.core.session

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
