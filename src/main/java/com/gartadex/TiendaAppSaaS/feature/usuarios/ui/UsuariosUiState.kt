/*
 * Holds the immutable screen state for user management: the loaded user list with search text,
 * selection and panel mode, plus grouped sub-states for password reset, sessions, invitations,
 * available roles and the physical credential. All properties are vals, so a new state comes from
 * copy with changed fields. selectedItem and itemsVisibles store nothing; each read recomputes
 * them from items, selectedId and busqueda.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.InvitarUsuarioResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.model.UsuarioPanelMode

/**
 * Only the exact strings "EMPLEADO" and "INVITADO" get their own labels. Any other value,
 * including lower-case "empleado" or an empty string, shows "Cuenta propia".
 */
fun tipoRegistroLabel(tipo: String): String = when (tipo) {
    "EMPLEADO" -> "Empleado"
    "INVITADO" -> "Invitado"
    else -> "Cuenta propia"
}

/**
 * The defaults describe a screen with nothing loaded, no error, no selection and panel mode NONE.
 */
data class UsuariosUiState(
    val items: List<UsuarioResumenResponse> = emptyList(),
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val permisoDenegado: Boolean = false,

    // Búsqueda, selección y panel
    val busqueda: String = "",
    val selectedId: Long? = null,
    val panelMode: UsuarioPanelMode = UsuarioPanelMode.NONE,
    val gestionandoAcceso: Boolean = false,
    val configurandoNotificaciones: Boolean = false,

    // Reset de contraseña
    val confirmarReset: Boolean = false,
    val isSubmittingReset: Boolean = false,
    val resetError: String? = null,
    val passwordTemporal: String? = null,

    // Sesiones
    val sesionesActivas: List<SesionActivaResponse> = emptyList(),
    val historialSesiones: List<SesionHistorialResponse> = emptyList(),
    val sesionesCargadas: Boolean = false,
    val isLoadingSesiones: Boolean = false,
    val sesionesError: String? = null,
    val cerrarSesion: CerrarSesionDialogState? = null,

    // Invitar
    val invitarForm: InvitarFormState = InvitarFormState(),
    val isSubmittingInvite: Boolean = false,
    val inviteError: String? = null,
    val inviteResult: InvitarUsuarioResponse? = null,

    // Roles disponibles
    val rolesDisponibles: List<RolResponse> = emptyList(),
    val isLoadingRoles: Boolean = false,
    val rolesError: String? = null,

    // Credencial física
    val credencialActiva: CredencialFisicaListResponse? = null,
    val credencialCargada: Boolean = false,
    val isLoadingCredencial: Boolean = false,
    val credencialError: String? = null,
    val isGenerandoCredencial: Boolean = false,
    val confirmarReemplazoCredencial: Boolean = false,
    val estadoCredencial: EstadoCredencialDialogState? = null,
    val editarCodigo: EditarCodigoDialogState? = null,
    val confirmarEliminarCredencial: Boolean = false,
    val isSubmittingCredencial: Boolean = false,
    val disenador: CredencialDatosBase? = null,
) {
    // Searches items on every read and returns the first row whose id equals selectedId, or null
    // when no row matches.
    val selectedItem: UsuarioResumenResponse?
        get() = items.find { it.usuarioEmpresaId == selectedId }

    // Filtra por nombre, usuario, email o rol (sin distinguir mayúsculas).
    val itemsVisibles: List<UsuarioResumenResponse>
        get() {
            // Trimming first makes a query of only spaces count as empty, and "  Ana " searches
            // for "ana".
            val q = busqueda.trim().lowercase()
            // With no query, the same items list is returned unfiltered.
            if (q.isEmpty()) return items
            // A null username or email yields null, and the == true check treats that as no match.
            // A user is kept if any single field or any role contains the query, so "adm" keeps a
            // user whose roles include "Admin".
            return items.filter { u ->
                u.nombreCompleto.lowercase().contains(q) ||
                    (u.username?.lowercase()?.contains(q) == true) ||
                    (u.email?.lowercase()?.contains(q) == true) ||
                    u.roles.any { it.lowercase().contains(q) }
            }
        }
}
