/*
 * Holds the state of a screen that edits one company user's roles and permission overrides, and
 * derives the access that results. The original sets captured at load are compared with the
 * selected sets to detect unsaved changes. permisosBase feeds both permisosEfectivos and estadoDe,
 * so changing the role selection changes what revocations and extra grants mean.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.ui

import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisosPorModuloResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse

data class GestionPermisosUiState(
    val usuarioEmpresaId: Long = 0L,
    val nombreUsuario: String = "",
    val todosLosRoles: List<RolResponse> = emptyList(),
    val todosLosPermisos: List<PermisosPorModuloResponse> = emptyList(),
    val cargado: Boolean = false,
    val isCargando: Boolean = false,
    val error: String? = null,
    val esAdmin: Boolean = false,
    val rolAdmin: RolResponse? = null,
    val rolesOriginales: Set<Long> = emptySet(),
    val rolesSeleccionados: Set<Long> = emptySet(),
    val permisosExtraSeleccionados: Set<String> = emptySet(),
    val permisosRevocadosSeleccionados: Set<String> = emptySet(),
    val permisosExtraOriginales: Set<String> = emptySet(),
    val permisosRevocadosOriginales: Set<String> = emptySet(),
    val isSubmitting: Boolean = false,
    val mensajeError: String? = null,
    val confirmarDescarte: Boolean = false,
) {
    // Permissions granted by roles: the admin role's own set, or the union of the selected roles
    val permisosBase: Set<String>
        get() = if (esAdmin) {
            // For admins, rolesSeleccionados is ignored, and a null rolAdmin yields an empty base.
            rolAdmin?.permisos?.map { it.codigo }?.toSet() ?: emptySet()
        } else {
            todosLosRoles
                .filter { it.id in rolesSeleccionados }
                .flatMap { rol -> rol.permisos.map { it.codigo } }
                .toSet()
        }

    /**
     * Revocations are subtracted before extras are added, so a code in both sets ends up granted:
     * base {A,B}, revoked {B,C}, extra {C} gives {A,C}.
     */
    val permisosEfectivos: Set<String>
        get() = permisosBase - permisosRevocadosSeleccionados + permisosExtraSeleccionados

    fun estadoDe(codigo: String): EstadoPermiso {
        val enBase = codigo in permisosBase
        return when {
            // A revocation only counts for a code that comes from a role. A base code that is also
            // in the extras still shows POR_ROL.
            enBase && codigo in permisosRevocadosSeleccionados -> EstadoPermiso.REVOCADO
            enBase -> EstadoPermiso.POR_ROL
            codigo in permisosExtraSeleccionados -> EstadoPermiso.CONCEDIDO
            else -> EstadoPermiso.SIN_ACCESO
        }
    }

    val hayCambios: Boolean
        get() = rolesSeleccionados != rolesOriginales ||
            permisosExtraSeleccionados != permisosExtraOriginales ||
            permisosRevocadosSeleccionados != permisosRevocadosOriginales

    val rolesError: String?
        get() = if (cargado && rolesSeleccionados.isEmpty() && !esAdmin) "Selecciona al menos un rol" else null
}
