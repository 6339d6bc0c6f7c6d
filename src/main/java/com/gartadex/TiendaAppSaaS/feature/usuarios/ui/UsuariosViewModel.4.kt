package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.feature.roles.domain.RolesRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.model.UsuarioPanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class UsuariosViewModel(
    private val repository: UsuarioRepository,
    private val rolesRepository: RolesRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(UsuariosUiState())

    private var invitarKey: String? = null
    fun cancelarCerrarSesion() {
        // While the request is in flight the dialog cannot be dismissed, so its result always has
        // a dialog to update.
        if (_uiState.value.cerrarSesion?.isSubmitting == true) return
        _uiState.update { it.copy(cerrarSesion = null) }
    }

    fun confirmarCerrarSesion() {
        val dialog = _uiState.value.cerrarSesion ?: return
        if (dialog.isSubmitting) return
        // This returns before marking the dialog as submitting, so a missing selection leaves the
        // dialog untouched.
        val id = _uiState.value.selectedId ?: return
        val uuid = dialog.sessionUuid

        // Marca el diálogo como en envío antes de la llamada.
        _uiState.update { st ->
            st.copy(
                cerrarSesion = dialog.copy(isSubmitting = true, mensajeError = null),
            )
        }

        // A null session UUID means closing every session of the user. The same check picks the
        // action name and the messages.
        val operacionAccion = if (uuid == null) "cerrarTodasSesiones" else "cerrarSesionUsuario"
        ejecutarOperacion<Unit>(
            true,
            accion = operacionAccion,
            onSuccess = {
                _uiState.update { st -> st.copy(cerrarSesion = null) }
                avisar(
                    if (uuid == null) OverlayMessages.todasLasSesionesCerradas()
                    else OverlayMessages.sesionCerrada()
                )
                cargarSesiones(id)
            },
            onError = { e ->
                val msg = e.mensaje.ifBlank {
                    if (uuid == null) "No se pudieron cerrar las sesiones"
                    else "No se pudo cerrar la sesión"
                }
                _uiState.update { st ->
                    st.copy(
                        cerrarSesion = st.cerrarSesion?.copy(isSubmitting = false, mensajeError = msg),
                    )
                }
                avisar(OverlayMessages.errorOperacion(msg))
            },
            onBusy = {
                _uiState.update { st ->
                    st.copy(
                        cerrarSesion = st.cerrarSesion?.copy(
                            isSubmitting = false,
                            mensajeError = "Hay otra operación en curso",
                        ),
                    )
                }
            },
            operation = { repository.cancelarSesion(id, uuid) },
        )
    }

    fun abrirInvitar() {
        if (!puedeCrear || _uiState.value.isSubmittingReset) return
        // Descarta la clave de invitación previa al abrir un formulario nuevo.
        invitarKey = null
        _uiState.update {
            it.copy(
                panelMode = UsuarioPanelMode.INVITAR,
                invitarForm = InvitarFormState(),
                invitarError = null,
                invitarResultado = null,
            )
        }
        // This clears any sessions shown for the previously selected user.
        limpiarSesiones()
        cargarRolesDisponibles()
    }

    // ─── Panel INVITAR ────────────────────────────────────────────────────────

    /**
     * Carga solo los roles asignables para el alta de empleados (excluye ADMIN).
     * No reutiliza el `UiState` de la pantalla Roles.
     */
    fun cargarRolesDisponibles() {
        val st = _uiState.value
        // Roles load only once per ViewModel. If the filtered list is empty (for example, the
        // server returns only ADMIN), the request repeats on every call.
        if (st.isLoadingRoles || st.rolesDisponibles.isNotEmpty()) return
        _uiState.update { it.copy(isLoadingRoles = true, requestError = null) }

        ejecutarOperacion<List<RolResponse>>(
            false,
            accion = "rolesInvitar",
            onSuccess = { roles ->
                _uiState.update { acc ->
                    acc.copy(
                        rolesDisponibles = roles.filter { r -> r.codigo != "ADMIN" },
                    )
                }
            },
            onError = { e ->
                val mensaje = if (e.statusCode == 403) {
                    "No tienes permiso para ver los roles."
                } else {
                    e.mensaje.ifBlank { "No se pudieron cargar los roles" }
                }
                _uiState.update { acc -> acc.copy(requestError = mensaje) }
            },
            onFinally = {
                _uiState.update { acc -> acc.copy(isLoadingRoles = false) }
            },
            operation = { rolesRepository.listarRoles() },
        )
    }
}
