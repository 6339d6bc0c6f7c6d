package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CifradoCredencialQr
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.roles.domain.RolesRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.model.UsuarioPanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class UsuariosViewModel(
    private val repository: UsuarioRepository,
    private val rolesRepository: RolesRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null,
    private val feedbackSoundPlayer: FeedbackSoundPlayer? = null,
    private val credencialRepository: CredencialFisicaRepository? = null,
    private val cifradoQr: CifradoCredencialQr? = null
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(UsuariosUiState())
    val uiState: StateFlow<UsuariosUiState> = _uiState.asStateFlow()

    private var cargaInicialEjecutada = false

    // Tickets de orden para descartar respuestas obsoletas: cada carga incrementa su eje y la
    // respuesta solo se aplica si su ticket sigue siendo el vigente. [listaGeneracion] cubre
    // cargar/refresh y [sesionesGeneracion] cubre la carga de sesiones.
    private var listaGeneracion = 0
    private var sesionesGeneracion = 0

    private var resetKey: String? = null
    private var invitarKey: String? = null

    // Ticket para descartar respuestas obsoletas de la carga de la credencial (cargarCredencial).
    private var credencialGeneracion = 0

    val puedeVer: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            roles = arrayOf(AppRole.ADMIN, AppRole.GERENTE, AppRole.SUPERVISOR),
            permissions = arrayOf(AppPermission.USUARIOS_VER)
        )

    val puedeCrear: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            roles = arrayOf(AppRole.ADMIN),
            permissions = arrayOf(AppPermission.USUARIOS_CREAR)
        )

    val puedeEditar: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            roles = arrayOf(AppRole.ADMIN),
            permissions = arrayOf(AppPermission.USUARIOS_EDITAR)
        )

    val puedeGestionarPermisos: Boolean
        get() = puedeEditar

    val puedeGestionarSesiones: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            roles = arrayOf(AppRole.ADMIN),
            permissions = arrayOf(AppPermission.GESTIONAR_SESIONES_USUARIOS)
        )

    /**
     * Only the role is checked here; no permission is required.
     */
    val puedeResetearPassword: Boolean
        get() = sessionManager.hasRole(AppRole.ADMIN)

    /** Emitir una credencial nueva a otro usuario. */
    val puedeEmitirCredencial: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            roles = arrayOf(AppRole.ADMIN),
            permissions = arrayOf(AppPermission.CREDENCIALES_EMITIR)
        )

    /** Operar sobre la credencial y verla. */
    val puedeGestionarCredencial: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            roles = arrayOf(AppRole.ADMIN),
            permissions = arrayOf(AppPermission.CREDENCIALES_GESTIONAR)
        )

    /** ¿La pantalla ofrece el flujo de credencial física? Necesita el repo y el cifrado inyectados
     *  Y un permiso de credencial. */
    val ofreceCredencial: Boolean
        get() = credencialRepository != null && cifradoQr != null &&
            (puedeEmitirCredencial || puedeGestionarCredencial)

    /**
     * Silent when no message bus was injected.
     */
    private fun avisar(mensaje: UiMessage) {
        uiMessageBus?.emit(mensaje)
    }

    fun cargarSiEsNecesario() {
        // The flag is set before the permission check, so a denied first call is never retried
        // here; only refresh can load later.
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(isUnauthorized = true) }
            return
        }
        cargar()
    }

    fun updateBusqueda(texto: String) {
        _uiState.update { it.copy(searchQuery = texto) }
    }

    fun refresh() {
        // A refresh while a load is running is ignored rather than queued. This also applies to
        // the refresh after saving permissions.
        if (!puedeVer || _uiState.value.isLoading) return
        cargar()
    }

    /**
     * Carga la lista de usuarios.
     */
    private fun cargar() {
        // Bumped before the request starts, so any earlier load still in flight sees a mismatched
        // ticket when it answers and its result is dropped.
        val generacion = ++listaGeneracion
        _uiState.update {
            it.copy(
                isLoading = true,
                loadError = null
            )
        }
        ejecutarOperacion(
            silent = false,
            identificadorTransaccion = "listarUsuarios",
            alCargar = { repository.listarUsuarios() },
            alExito = { lista ->
                if (generacion != listaGeneracion) return@ejecutarOperacion
                _uiState.update { estado ->
                    val idSeleccionado = estado.selectedId
                    val idValidado = if (
                        idSeleccionado != null && lista.any { it.id == idSeleccionado }
                    ) {
                        idSeleccionado
                    } else {
                        null
                    }
                    // True only when there was a selection and it vanished from the fresh list.
                    // With no prior selection both ids are null, so nothing is cleared. Example:
                    // selected 7, list ids [3, 5] gives idValidado null and limpiarDerivados true,
                    // so the panel closes.
                    val limpiarDerivados = idValidado != idSeleccionado
                    // isRevocandoSesion, isGenerandoCredencial and isOperandoCredencial are reset
                    // on every successful load, selection kept or not. credencialEstado is also
                    // dropped when nothing was selected at all.
                    estado.copy(
                        isLoading = false,
                        items = lista,
                        selectedId = idValidado,
                        // Si el seleccionado ya no esta en la lista, el panel se cierra y sus
                        // datos derivados se descartan.
                        panelMode = if (limpiarDerivados) UsuarioPanelMode.NONE else estado.panelMode,
                        selectedItem = if (limpiarDerivados) null else estado.selectedItem,
                        sesiones = if (limpiarDerivados) null else estado.sesiones,
                        isLoadingSesiones = if (limpiarDerivados) false else estado.isLoadingSesiones,
                        isRevocandoSesion = false,
                        // Sin seleccion valida no queda credencial que mostrar.
                        credencialEstado = (if (limpiarDerivados) null else estado.credencialEstado)
                            ?.takeIf { estado.selectedId != null && idValidado != null },
                        isResolvingCredencial = if (limpiarDerivados) {
                            false
                        } else {
                            estado.isResolvingCredencial
                        },
                        credencialDesactualizada = if (limpiarDerivados) {
                            null
                        } else {
                            estado.credencialDesactualizada
                        },
                        errorCredencial = if (limpiarDerivados) null else estado.errorCredencial,
                        isGenerandoCredencial = false,
                        isOperandoCredencial = false,
                        credencialMostrada = if (limpiarDerivados) null else estado.credencialMostrada,
                        credencialPayloadMostrado = if (limpiarDerivados) {
                            null
                        } else {
                            estado.credencialPayloadMostrado
                        },
                        accionCredencial = if (limpiarDerivados) null else estado.accionCredencial,
                        errorCredencialModal = if (limpiarDerivados) null else estado.errorCredencialModal
                    )
                }
            },
            alError = { e ->
                if (generacion != listaGeneracion) return@ejecutarOperacion
                manejarErrorLista(e)
            },
            alTerminar = {
                if (generacion == listaGeneracion && _uiState.value.isLoading) {
                    // A superseded load must not clear the flag of the newer one, so only the
                    // current ticket may reset isLoading. It skips the update when alExito already
                    // did.
                    _uiState.update { it.copy(isLoading = false) }
                }
            }
        )
    }

    private fun manejarErrorLista(e: BackendException) {
        // Shows the dialog without returning, so the error still goes on to the 403 check or into
        // loadError.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        }
        // The list is treated as forbidden and loadError stays as cargar left it (null).
        if (e.statusCode == 403) {
            _uiState.update { it.copy(isUnauthorized = true) }
            return
        }
        _uiState.update {
            it.copy(
                loadError = e.mensaje.ifBlank { "No se pudo cargar la lista de usuarios" }
            )
        }
    }

    fun seleccionar(id: Long) {
        val s = _uiState.value
        // Re-selecting the user already open in detail is a no-op, so sessions and the credential
        // are not reloaded.
        if (s.selectedId == id && s.panelMode == UsuarioPanelMode.DETALLE) return
        // Switching users is blocked while an invite or password reset is being submitted.
        if (s.isSubmittingInvite || s.isSubmittingReset) return
        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = UsuarioPanelMode.DETALLE
            )
        }
        // Runs after selectedId changes. It bumps the sessions ticket, so a response for the
        // previous user is discarded.
        limpiarSesiones()
        cargarCredencial()
    }

    fun cerrarPanel() {
        val s = _uiState.value
        // The panel cannot close while an invite, a reset or a session close is being submitted.
        if (s.isSubmittingInvite || s.isSubmittingReset || s.cerrarSesion?.isSubmitting == true) return
        _uiState.update {
            it.copy(
                selectedId = null,
                panelMode = UsuarioPanelMode.NONE,
                cerrarSesion = null
            )
        }
        limpiarSesiones()
    }

    /** Vuelve al detalle cerrando el modal de cerrar sesion. */
    fun volverADetalle() {
        val s = _uiState.value
        if (s.isSubmittingInvite || s.cerrarSesion?.isSubmitting == true) return
        // With no loaded item there is no detail to go back to, so the whole panel closes instead.
        if (s.selectedItem == null) {
            cerrarPanel()
        } else {
            _uiState.update {
                it.copy(
                    panelMode = UsuarioPanelMode.DETALLE,
                    cerrarSesion = null
                )
            }
        }
        limpiarSesiones()
    }

    fun abrirGestionPermisos() {
        val u = _uiState.value.selectedItem ?: return
        // Users holding the ADMIN role, matched by the exact string, never get the permissions
        // editor.
        if (!puedeGestionarPermisos || u.roles.contains("ADMIN")) return
        _uiState.update {
            it.copy(
                showGestionPermisos = true
            )
        }
    }

    fun cerrarGestionPermisos(guardado: Boolean) {
        _uiState.update { it.copy(showGestionPermisos = false) }
        if (guardado) {
            refresh()
        }
    }

    fun abrirNotificaciones() {
        if (_uiState.value.selectedItem == null || !puedeGestionarPermisos) return
        _uiState.update { it.copy(showNotificaciones = true) }
    }

    fun cerrarNotificaciones() {
        _uiState.update { it.copy(showNotificaciones = false) }
    }

    /**
     * Also drops any pending revocation, so a confirm prompt cannot outlive the sessions it
     * referred to.
     */
    private fun limpiarSesiones() {
        // Invalida cualquier carga de sesiones en vuelo.
        sesionesGeneracion++
        _uiState.update {
            it.copy(
                sesiones = null,
                isLoadingSesiones = false,
                sesionesError = null,
                pendingRevocacion = null,
                isRevocandoSesion = false
            )
        }
    }

}
