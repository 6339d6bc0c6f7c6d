/*
 * Loads a user's assignable roles, the permission catalog and the user's custom permission
 * overrides, lets the screen toggle roles and single permissions, and saves the result. All screen
 * state sits in one MutableStateFlow exposed read-only, and each change goes through update with
 * copy. inicializar must run first, since guardar does nothing until a load has set cargado. A
 * generation counter makes sure only the latest load writes state. guardado emits once after each
 * successful save, and solicitarSalir uses hayCambios to decide whether to ask before leaving.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.roles.domain.RolesRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

class GestionPermisosViewModel(
    private val rolesRepository: RolesRepository,
    internal val usuarioRepository: UsuarioRepository,
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {

    // state
    private val _uiState = MutableStateFlow(GestionPermisosUiState())
    val uiState: StateFlow<GestionPermisosUiState> = _uiState.asStateFlow()
    /**
     * The buffered channel keeps the save signal sent from onSuccess until the screen collects it,
     * and receiveAsFlow hands each Unit to a single collector.
     */
    private val guardados = Channel<Unit>(Channel.BUFFERED)
    val guardado: Flow<Unit> = guardados.receiveAsFlow()

    /**
     * Each load takes a new value as its ticket, and its callbacks only touch state while the
     * ticket is still current. For example, load 1 gets ticket 1 and a later load gets ticket 2,
     * so when load 1 finishes it sees 1 != 2 and drops its result.
     */
    private var generacion = 0
    /**
     * The state does not hold the user's current roles, so they are kept here for reintentar to
     * reload with the same list.
     */
    private var rolesActualesUltimos: List<String> = emptyList()

    /** inicializa el contexto del usuario y carga roles permisos y personalizados salvo si ya esta cargado o cargando */
    fun inicializar(usuarioEmpresaId: Long, nombreUsuario: String, rolesActuales: List<String>) {
        val s = _uiState.value
        // Skips only when the same user is already loaded or loading; another id, or a failed load
        // that is no longer loading, starts a fresh load.
        if (s.usuarioEmpresaId == usuarioEmpresaId && (s.cargado || s.isCargando)) return
        // contexto limpio matar cualquier valor viejo de una apertura previa
        _uiState.value = GestionPermisosUiState(
            usuarioEmpresaId = usuarioEmpresaId,
            nombreUsuario = nombreUsuario,
        )
        cargar(usuarioEmpresaId, rolesActuales)
    }

    /** reintenta la carga con el ultimo contexto conocido */
    fun reintentar() {
        val s = _uiState.value
        // While a load is running, a retry is ignored instead of starting a second one.
        if (s.isCargando) return
        cargar(s.usuarioEmpresaId, rolesActualesUltimos)
    }

    private fun cargar(usuarioEmpresaId: Long, rolesActuales: List<String>) {
        rolesActualesUltimos = rolesActuales
        // The counter goes up before the request starts, so any load still running becomes stale
        // at once.
        val ticket = ++generacion
        _uiState.update { it.copy(isCargando = true, error = null) }
        // ADMIN is left out of the assignable roles but kept apart in rolAdmin. Preselected roles
        // are assignable roles whose codigo appears in rolesActuales. For example,
        // ["ADMIN","VENTAS"] gives esAdmin true and preselects only the VENTAS id.
        ejecutarOperacion(
            requiereConexion = false,
            operacion = "gestionPermisos",
            block = {
                val roles = rolesRepository.listarRoles()
                val permisos = rolesRepository.listarPermisos()
                val personalizados = usuarioRepository.obtenerPermisos(usuarioEmpresaId)
                Triple(roles, permisos, personalizados)
            },
            onSuccess = { (roles, permisos, personalizados) ->
                if (ticket != generacion) return@ejecutarOperacion
                val esAdmin = rolesActuales.contains("ADMIN")
                val asignables = roles.filter { it.codigo != "ADMIN" }
                val preseleccionados = asignables.filter { rolesActuales.contains(it.codigo) }.map { it.id }.toSet()
                val extra = personalizados.permisosExtra.toSet()
                val revocados = personalizados.permisosRevocados.toSet()
                _uiState.update {
                    // The originals start equal to the loaded selection, so they are the base that
                    // later edits are compared against.
                    it.copy(
                        esAdmin = esAdmin,
                        rolAdmin = roles.firstOrNull { rol -> rol.codigo == "ADMIN" },
                        todosLosRoles = asignables,
                        todosLosPermisos = permisos,
                        rolesSeleccionados = preseleccionados,
                        rolesOriginales = preseleccionados,
                        permisosExtraSeleccionados = extra,
                        permisosRevocadosSeleccionados = revocados,
                        permisosExtraOriginales = extra,
                        permisosRevocadosOriginales = revocados,
                        cargado = true,
                    )
                }
            },
            onError = { error ->
                if (ticket != generacion) return@ejecutarOperacion
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(error)
                _uiState.update {
                    // A blank backend message falls back to a fixed text, so error is never blank
                    // after a failed load.
                    it.copy(
                        error = error.mensaje.ifBlank { "No se pudieron cargar los roles" },
                    )
                }
            },
            onFinally = { if (ticket == generacion) _uiState.update { it.copy(isCargando = false) } },
        )
    }

    /** toggle un rol de la seleccion y depura extra y revocados segun los permisos que conceden los roles elegidos */
    fun toggleRol(rolId: Long) {
        // Edits are blocked while saving, because onSuccess marks the live selection as saved even
        // though guardar sent an earlier snapshot.
        if (_uiState.value.isSubmitting) return
        _uiState.update { s ->
            val nuevos = if (s.rolesSeleccionados.contains(rolId)) s.rolesSeleccionados - rolId
            else s.rolesSeleccionados + rolId
            // base is the set of permission codes granted by the newly selected roles. For
            // example, if role A grants {X,Y}, extras are {Y,Z} and revoked are {X,W}, then
            // selecting A leaves extras {Z} and revoked {X}.
            val base = s.todosLosRoles
                .filter { nuevos.contains(it.id) }
                .flatMap { r -> r.permisos.map { it.codigo } }
                .toSet()
            // un extra no puede venir ya de un rol y un revocado solo vale si un rol lo concede
            s.copy(
                rolesSeleccionados = nuevos,
                permisosExtraSeleccionados = s.permisosExtraSeleccionados.filter { it !in base }.toSet(),
                permisosRevocadosSeleccionados = s.permisosRevocadosSeleccionados.filter { it in base }.toSet(),
                mensajeError = null,
            )
        }
    }

    /**
     * alterna un permiso
     * si lo concede un rol lo revoca o lo restaura
     * si no lo agrega o lo quita como extra
     */
    fun togglePermiso(codigo: String) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { s ->
            if (codigo in s.permisosBase) {
                val rev = s.permisosRevocadosSeleccionados
                s.copy(
                    permisosRevocadosSeleccionados = if (codigo in rev) rev - codigo else rev + codigo,
                    mensajeError = null,
                )
            } else {
                val ex = s.permisosExtraSeleccionados
                s.copy(
                    permisosExtraSeleccionados = if (codigo in ex) ex - codigo else ex + codigo,
                    mensajeError = null,
                )
            }
        }
    }

    /** guarda los roles salvo para admin y los permisos extra y revocados en el backend */
    fun guardar() {
        val s = _uiState.value
        // Before a load has finished there is no data to save.
        if (s.isSubmitting || !s.cargado) return
        // A non-admin must keep at least one role; an admin's roles are never sent.
        if (s.rolesSeleccionados.isEmpty() && !s.esAdmin) { avisar("Selecciona al menos un rol"); return }
        _uiState.update { it.copy(isSubmitting = true, mensajeError = null) }
        ejecutarOperacion(
            requiereConexion = true,
            operacion = "guardarPermisos",
            block = {
                if (!s.esAdmin) usuarioRepository.cambiarRoles(s.usuarioEmpresaId, s.rolesSeleccionados.toList())
                usuarioRepository.actualizarPermisosExtra(s.usuarioEmpresaId, s.permisosExtraSeleccionados.toList())
                usuarioRepository.actualizarPermisosRevocados(s.usuarioEmpresaId, s.permisosRevocadosSeleccionados.toList())
            },
            onSuccess = {
                uiMessageBus?.emit(OverlayMessages.rolesActualizados())
                // lo guardado pasa a ser la nueva base
                _uiState.update {
                    // Toggles are blocked during the save, so the current selection matches what
                    // was sent, and it becomes the new base.
                    it.copy(
                        rolesOriginales = it.rolesSeleccionados,
                        permisosExtraOriginales = it.permisosExtraSeleccionados,
                        permisosRevocadosOriginales = it.permisosRevocadosSeleccionados,
                    )
                }
                guardados.send(Unit)
            },
            onError = { error ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(error)
                val msg = error.mensaje.ifBlank { "No se pudo guardar" }
                _uiState.update { it.copy(mensajeError = msg) }
                avisar(msg)
            },
            onFinally = { _uiState.update { it.copy(isSubmitting = false) } },
            onRequiereConexion = { _uiState.update { it.copy(mensajeError = "Hay otra operación en curso") } },
        )
    }

    /** true si se puede salir directo; con cambios sin guardar abre el dialogo de descarte y devuelve false, igual que durante un guardado */
    fun solicitarSalir(): Boolean {
        val s = _uiState.value
        // During a save, leaving is refused without opening the dialog.
        if (s.isSubmitting) return false
        if (!s.hayCambios) return true
        _uiState.update { it.copy(confirmarDescarte = true) }
        return false
    }

    /**
     * Both only close the dialog and leave the selection as it is; the confirm path does not reset
     * any state.
     */
    fun cancelarDescarte() = _uiState.update { it.copy(confirmarDescarte = false) }
    fun confirmarDescarte() = _uiState.update { it.copy(confirmarDescarte = false) }

    /**
     * Nothing is shown when no message bus was given.
     */
    private fun avisar(texto: String) {
        uiMessageBus?.emit(OverlayMessages.errorOperacion(texto))
    }
}
