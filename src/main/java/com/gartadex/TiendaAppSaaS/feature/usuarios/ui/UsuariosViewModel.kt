/*
 * Drives the user-management screen: it loads the company's users, keeps one selection with a side
 * panel (detail, sessions, invite), and runs password resets, session closing, invitations and the
 * whole physical-credential flow (load, issue, view, edit code, change state, reactivate, delete).
 * All screen state lives in one immutable UsuariosUiState held in a MutableStateFlow and changed
 * only through copy inside update. Every remote call goes through the base class's
 * ejecutarOperacion with success, error and finally callbacks. Three generation counters drop late
 * responses for the list, the sessions and the credential, and two stored keys resend the same
 * request id when a reset or invitation is retried. Permission getters read SessionManager on each
 * access, and the credential features also need the optional repository and QR cipher to be
 * injected.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.CambiarEstadoCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.EmitirCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialTarjetaResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CifradoCredencialQr
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.feature.roles.domain.RolesRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.request.InvitarUsuarioRequest
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.model.UsuarioPanelMode
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Lower bound for the short access code, checked on the trimmed text in guardarCodigo; the
 * 8-character code built in emitirCredencial falls inside 6..15.
 */
private const val CODIGO_CORTO_MIN = 6

/**
 * Upper bound for the short access code: updateCodigo truncates input to it while typing and
 * guardarCodigo rejects anything longer, so both ends use the same limit.
 */
private const val CODIGO_CORTO_MAX = 15

/**
 * Indica si se permite el reset para un usuario: debe ser EMPLEADO o INVITADO,
 * estar activo y tener el vínculo vigente (`activo`, `estadoVinculo`, `tipoRegistro`).
 */
fun usuarioPermiteReset(u: UsuarioResumenResponse): Boolean =
    (u.tipoRegistro == "EMPLEADO" || u.tipoRegistro == "INVITADO") && u.activo && u.estadoVinculo

/**
 * The last four dependencies default to null, and every use of them is skipped through ?. or an
 * early return when absent, so the screen still works without overlays, sounds or the credential
 * flow.
 */
class UsuariosViewModel(
    internal val repository: UsuarioRepository,
    private val rolesRepository: RolesRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null,
    private val feedbackSoundPlayer: FeedbackSoundPlayer? = null,
    private val credencialRepository: CredencialFisicaRepository? = null,
    private val cifradoQr: CifradoCredencialQr? = null
) : BaseViewModel() {
    /**
     * Single source of truth for the screen; every change goes through update with copy, so
     * callbacks that finish close together apply their edits atomically instead of overwriting
     * each other from a stale snapshot.
     */
    private val _uiState = MutableStateFlow(UsuariosUiState())

    val uiState: StateFlow<UsuariosUiState> = _uiState.asStateFlow()

    /**
     * Makes cargarSiEsNecesario act once per view model instance; it is set before the permission
     * check, so a denied first attempt is not retried by later calls.
     */
    private var cargaInicialEjecutada = false

    // Tickets de orden para descartar respuestas obsoletas: cada carga incrementa su eje y la
    // respuesta solo se aplica si su ticket sigue siendo el vigente. [listaGeneracion] cubre
    // cargar/refresh y [sesionesGeneracion] cubre la carga de sesiones.
    private var listaGeneracion = 0

    private var sesionesGeneracion = 0

    /**
     * Idempotency id for the reset in progress: created on the first confirm, kept across failed
     * attempts so a retry resends the same id, and cleared on success or when the reset dialog is
     * reopened.
     */
    private var resetKey: String? = null

    /**
     * Same role as resetKey for invitations: reused by invitarUsuario until an invitation
     * succeeds, and discarded by abrirInvitar when a new form is opened.
     */
    private var invitarKey: String? = null

    // Ticket para descartar respuestas obsoletas de la carga de la credencial (cargarCredencial).
    private var credencialGeneracion = 0

    /**
     * Gate for the whole screen, checked by cargarSiEsNecesario and refresh. Each permission
     * getter asks SessionManager again on every read, so a change in the session takes effect
     * without rebuilding the view model.
     */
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

    /**
     * Alias of puedeEditar; it gates both access management and notification settings.
     */
    val puedeGestionarPermisos: Boolean
        get() = puedeEditar

    val puedeGestionarSesiones: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            roles = arrayOf(AppRole.ADMIN),
            permissions = arrayOf(AppPermission.GESTIONAR_SESIONES_USUARIOS)
        )

    /**
     * Depends on the ADMIN role alone, with no permission check, unlike the other getters.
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
     * Sends an overlay message only when a bus was injected; without one the message is dropped.
     */
    private fun avisar(mensaje: UiMessage) {
        uiMessageBus?.emit(mensaje)
    }

    /**
     * Entry point for the first screen load: marks itself done, then either flags permisoDenegado
     * or starts cargar.
     */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        cargar()
    }

    fun updateBusqueda(texto: String) {
        // Only stores the text; it does not start a reload.
        _uiState.update { it.copy(busqueda = texto) }
    }

    /**
     * Manual reload; ignored without permission or while a list load is still marked isLoading. It
     * is also called after a successful reset, invitation or saved permission change.
     */
    fun refresh() {
        if (!puedeVer || _uiState.value.isLoading) return
        cargar()
    }

    /**
     * Carga la lista de usuarios.
     */
    private fun cargar() {
        // Ticket for this load. Example: two quick loads get tickets 1 and 2; if the first
        // response arrives last, 1 != listaGeneracion (2) and every callback ignores it.
        val generacion = ++listaGeneracion
        _uiState.update {
            it.copy(
                isLoading = true,
                error = null
            )
        }
        ejecutarOperacion(
            silent = false,
            // Una lectura: no toma el guard de escritura (el refresh tras invitar corre dentro de él).
            evitarDobleClick = false,
            identificadorTransaccion = "listarUsuarios",
            alCargar = { repository.listarUsuarios() },
            alExito = { lista ->
                if (generacion != listaGeneracion) return@ejecutarOperacion
                _uiState.update { estado ->
                    val idSeleccionado = estado.selectedId
                    // Keeps the selection only if that user is still in the new list; e.g.
                    // selectedId 42 with no item 42 in lista becomes null.
                    val idValidado = if (
                        idSeleccionado != null && lista.any { it.usuarioEmpresaId == idSeleccionado }
                    ) {
                        idSeleccionado
                    } else {
                        null
                    }
                    // True only when a selection existed and disappeared; in that case the panel
                    // and all data derived from the old user are reset below, otherwise they are
                    // carried over unchanged.
                    val limpiarDerivados = idValidado != idSeleccionado
                    // isGenerandoCredencial and isSubmittingCredencial keep their values; their own
                    // operations clear them. credencialEstado is also
                    // dropped when nothing was selected at all.
                    estado.copy(
                        isLoading = false,
                        items = lista,
                        cargado = true,
                        selectedId = idValidado,
                        // Si el seleccionado ya no esta en la lista, el panel se cierra y sus
                        // datos derivados se descartan.
                        panelMode = if (limpiarDerivados) UsuarioPanelMode.NONE else estado.panelMode,
                        sesionesActivas = if (limpiarDerivados) emptyList() else estado.sesionesActivas,
                        isLoadingSesiones = if (limpiarDerivados) false else estado.isLoadingSesiones,
                        // Sin seleccion valida no queda credencial que mostrar.
                        credencialActiva = (if (limpiarDerivados) null else estado.credencialActiva)
                            ?.takeIf { estado.selectedId != null && idValidado != null },
                        isLoadingCredencial = if (limpiarDerivados) {
                            false
                        } else {
                            estado.isLoadingCredencial
                        },
                        credencialCargada = if (limpiarDerivados) {
                            false
                        } else {
                            estado.credencialCargada
                        },
                        credencialError = if (limpiarDerivados) null else estado.credencialError,
                        isGenerandoCredencial = estado.isGenerandoCredencial,
                        isSubmittingCredencial = estado.isSubmittingCredencial,
                        disenador = if (limpiarDerivados) null else estado.disenador,
                        estadoCredencial = if (limpiarDerivados) null else estado.estadoCredencial
                    )
                }
            },
            alError = { e ->
                if (generacion != listaGeneracion) return@ejecutarOperacion
                manejarErrorLista(e)
            },
            alTerminar = {
                if (generacion == listaGeneracion && _uiState.value.isLoading) {
                    // On error manejarErrorLista leaves isLoading untouched, so this is where it
                    // is cleared for the current ticket; older tickets skip it because a newer
                    // load now owns the flag.
                    _uiState.update { it.copy(isLoading = false) }
                }
            }
        )
    }

    /**
     * Handles a failed list load for the current ticket: a plan-limit code also opens the shared
     * dialog, a 403 switches the screen to permission-denied without an inline error, and anything
     * else sets error, with a fallback text when the backend message is blank.
     */
    private fun manejarErrorLista(e: BackendException) {
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        }
        if (e.statusCode == 403) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        _uiState.update {
            it.copy(
                error = e.mensaje.ifBlank { "No se pudo cargar la lista de usuarios" }
            )
        }
    }

    /**
     * Opens the detail panel for a user. Re-selecting the user already shown in DETALLE does
     * nothing, and selection is ignored while an invitation or reset is being submitted.
     */
    fun seleccionar(id: Long) {
        val s = _uiState.value
        if (s.selectedId == id && s.panelMode == UsuarioPanelMode.DETALLE) return
        if (s.isSubmittingInvite || s.isSubmittingReset) return
        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = UsuarioPanelMode.DETALLE
            )
        }
        // Drops the previous user's sessions and invalidates their in-flight load before loading
        // this user's credential.
        limpiarSesiones()
        cargarCredencial()
    }

    fun cerrarPanel() {
        val s = _uiState.value
        // Closing is blocked while an invitation, a reset or a session close is in flight, because
        // those callbacks still update dialogs belonging to this panel.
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
        // If the selected user no longer resolves to an item, the whole panel is closed instead of
        // showing an empty detail.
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
        // Users who hold the ADMIN role cannot have their access edited here.
        if (!puedeGestionarPermisos || u.roles.contains("ADMIN")) return
        _uiState.update {
            it.copy(
                gestionandoAcceso = true
            )
        }
    }

    fun cerrarGestionPermisos(guardado: Boolean) {
        _uiState.update { it.copy(gestionandoAcceso = false) }
        if (guardado) {
            // Only a saved change reloads the list; cancelling leaves the list as it was.
            refresh()
        }
    }

    fun abrirNotificaciones() {
        if (_uiState.value.selectedItem == null || !puedeGestionarPermisos) return
        _uiState.update { it.copy(configurandoNotificaciones = true) }
    }

    fun cerrarNotificaciones() {
        _uiState.update { it.copy(configurandoNotificaciones = false) }
    }

    /**
     * Resets all session data for the current selection. Bumping sesionesGeneracion first means
     * any cargarSesiones still running sees a stale ticket and discards its result.
     */
    private fun limpiarSesiones() {
        sesionesGeneracion += 1
        _uiState.update { it.copy(
            sesionesActivas = emptyList(),
            historialSesiones = emptyList(),
            sesionesCargadas = false,
            isLoadingSesiones = false,
            sesionesError = null,
            cerrarSesion = null
        ) }
    }

    fun abrirResetPassword() {
        val usuario = _uiState.value.selectedItem ?: return
        // Opening requires ADMIN and a user accepted by usuarioPermiteReset; resetKey is cleared
        // so the next confirmation starts with a fresh request id.
        if (!puedeResetearPassword || !usuarioPermiteReset(usuario)) return
        resetKey = null
        _uiState.update {
            it.copy(
                confirmarReset = true,
                resetError = null
            )
        }
    }

    fun cerrarResetPassword() {
        // The dialog cannot be closed while the reset request is in flight.
        if (_uiState.value.isSubmittingReset) return
        _uiState.update {
            it.copy(
                confirmarReset = false,
                resetError = null
            )
        }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun confirmarResetPassword() {
        val state = _uiState.value
        if (state.isSubmittingReset) return
        val id = state.selectedId ?: return
        // Reuses the key from an earlier failed attempt, otherwise creates and stores a new random
        // UUID; e.g. a timeout followed by a retry sends the same id both times.
        val requestId = resetKey ?: Uuid.random().toString().also { resetKey = it }
        _uiState.update {
            it.copy(
                isSubmittingReset = true,
                resetError = null
            )
        }
        ejecutarOperacion(
            showLoading = true,
            operationName = "resetPasswordUsuario",
            block = { repository.resetPassword(requestId, id) },
            onSuccess = { response ->
                resetKey = null
                _uiState.update {
                    // The temporary password stays in state until cerrarPasswordDialog clears it;
                    // after that the list is refreshed.
                    it.copy(
                        confirmarReset = false,
                        passwordTemporal = response.passwordTemporal
                    )
                }
                feedbackSoundPlayer?.play(FeedbackSound.EXITO)
                refresh()
            },
            onBackendError = { error ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // Plan-limit errors open the shared dialog and still fall through to the
                    // inline error and overlay below.
                    mostrarDialogError(error)
                }
                val mensaje = error.mensaje.ifBlank { "No se pudo resetear la contraseña" }
                _uiState.update {
                    it.copy(
                        resetError = mensaje
                    )
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onOperacionEnCurso = {
                _uiState.update {
                    // Called when ejecutarOperacion reports another operation in progress; only
                    // the inline error is set, without an overlay.
                    it.copy(
                        resetError = "Hay otra operación en curso"
                    )
                }
            },
            onFinally = { _uiState.update { it.copy(isSubmittingReset = false) } }
        )
    }

    /**
     * Dismisses the temporary-password dialog; the password is not held anywhere else in this
     * class.
     */
    fun cerrarPasswordDialog() {
        _uiState.update {
            it.copy(
                passwordTemporal = null
            )
        }
    }

    fun abrirSesiones() {
        // Switches to the sessions panel for the current selection, clearing old session data
        // before the fresh load.
        val usuarioId = _uiState.value.selectedId ?: return
        if (!puedeGestionarSesiones) return
        _uiState.update {
            it.copy(
                panelMode = UsuarioPanelMode.SESIONES
            )
        }
        limpiarSesiones()
        cargarSesiones(usuarioId)
    }

    fun refreshSesiones() {
        val state = _uiState.value
        val usuarioId = state.selectedId ?: return
        // Reloads only while the sessions panel is open and no session load is running.
        if (state.panelMode != UsuarioPanelMode.SESIONES || state.isLoadingSesiones) return
        cargarSesiones(usuarioId)
    }

    /**
     * Loads the active sessions and then the history, one after the other inside one operation;
     * both lists arrive together as a Pair, so the panel never shows one without the other.
     */
    private fun cargarSesiones(usuarioEmpresaId: Long) {
        sesionesGeneracion += 1
        val generacion = sesionesGeneracion
        _uiState.update {
            it.copy(
                isLoadingSesiones = true,
                sesionesError = null
            )
        }
        ejecutarOperacion(
            operationName = "sesionesUsuario",
            showLoading = false,
            block = {
                val activas = repository.obtenerSesionesActivas(usuarioEmpresaId)
                val cerradas = repository.obtenerHistorialSesiones(usuarioEmpresaId)
                activas to cerradas
            },
            onSuccess = { (activas, cerradas) ->
                if (generacion == sesionesGeneracion) {
                    _uiState.update {
                        it.copy(
                            sesionesActivas = activas,
                            historialSesiones = cerradas,
                            sesionesCargadas = true,
                            isLoadingSesiones = false,
                            sesionesError = null
                        )
                    }
                }
            },
            onBackendError = { error ->
                val mensaje = error.mensaje.ifBlank { "No se pudieron cargar las sesiones" }
                if (generacion == sesionesGeneracion) {
                    // A stale failure leaves the state alone, but the overlay below is still
                    // shown.
                    _uiState.update {
                        it.copy(
                            isLoadingSesiones = false,
                            sesionesError = mensaje
                        )
                    }
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFinally = {
                if (generacion == sesionesGeneracion) {
                    // Clears the spinner only for the current ticket; after limpiarSesiones the
                    // flag belongs to a newer state.
                    _uiState.update { it.copy(isLoadingSesiones = false) }
                }
            }
        )
    }

    /**
     * A null sessionUuid means the dialog targets all sessions of the selected user rather than a
     * single one.
     */
    fun abrirCerrarSesion(sessionUuid: String?) {
        _uiState.update { it.copy(
            cerrarSesion = CerrarSesionDialogState(sessionUuid = sessionUuid)
        ) }
    }

    fun cancelarCerrarSesion() {
        // The dialog stays open while the close request runs.
        if (_uiState.value.cerrarSesion?.isSubmitting == true) return
        _uiState.update { it.copy(cerrarSesion = null) }
    }

    fun confirmarCerrarSesion() {
        val dialog = _uiState.value.cerrarSesion ?: return
        if (dialog.isSubmitting) return
        // The user id is captured here, so the reload after success targets this user even if the
        // selection changes in the meantime.
        val id = _uiState.value.selectedId ?: return
        val uuid = dialog.sessionUuid

        // Marca el diálogo como en envío antes de la llamada.
        _uiState.update { st ->
            st.copy(
                cerrarSesion = dialog.copy(isSubmitting = true, error = null),
            )
        }

        // The operation name picks a bulk or single close; e.g. a null sessionUuid gives
        // cerrarTodasSesiones and the all-sessions message.
        val operacionAccion = if (uuid == null) "cerrarTodasSesiones" else "cerrarSesionUsuario"
        // Success closes the dialog, announces the result and reloads sessions for the captured
        // id. Failure and busy keep the dialog open with isSubmitting reset and an error message.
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
                        cerrarSesion = st.cerrarSesion?.copy(isSubmitting = false, error = msg),
                    )
                }
                avisar(OverlayMessages.errorOperacion(msg))
            },
            onBusy = {
                _uiState.update { st ->
                    st.copy(
                        cerrarSesion = st.cerrarSesion?.copy(
                            isSubmitting = false,
                            error = "Hay otra operación en curso",
                        ),
                    )
                }
            },
            operation = { CerrarSesionAction(this, id, uuid)() },
        )
    }

    fun abrirInvitar() {
        // Needs create permission and no reset in flight. A new InvitarFormState with cleared
        // error and result gives an empty form on every open.
        if (!puedeCrear || _uiState.value.isSubmittingReset) return
        // Descarta la clave de invitación previa al abrir un formulario nuevo.
        invitarKey = null
        _uiState.update {
            it.copy(
                panelMode = UsuarioPanelMode.INVITAR,
                invitarForm = InvitarFormState(),
                inviteError = null,
                inviteResult = null,
            )
        }
        limpiarSesiones()
        // Roles are fetched once and then cached; see cargarRolesDisponibles.
        cargarRolesDisponibles()
    }

    // ─── Panel INVITAR ────────────────────────────────────────────────────────

    /**
     * Carga solo los roles asignables para el alta de empleados (excluye ADMIN).
     * No reutiliza el `UiState` de la pantalla Roles.
     */
    fun cargarRolesDisponibles() {
        val st = _uiState.value
        // Skips while loading or once any roles are cached. If the server returns only ADMIN, the
        // filtered list stays empty and the next open fetches again.
        if (st.isLoadingRoles || st.rolesDisponibles.isNotEmpty()) return
        _uiState.update { it.copy(isLoadingRoles = true, rolesError = null) }

        // ADMIN is filtered out of the offered roles, and a 403 gets its own message instead of
        // the backend text.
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
                _uiState.update { acc -> acc.copy(rolesError = mensaje) }
            },
            onFinally = {
                _uiState.update { acc -> acc.copy(isLoadingRoles = false) }
            },
            operation = { rolesRepository.listarRoles() },
        )
    }

    /**
     * Actualiza el borrador de invitación con la [transform] aplicada sobre el estado actual
     * y limpia el error mostrado.
     */
    fun updateInvitarForm(transform: (InvitarFormState) -> InvitarFormState) {
        // Also clears the screen-level error, which invitarUsuario uses for invitation failures.
        _uiState.update { it.copy(invitarForm = transform(it.invitarForm), error = null) }
    }

    /**
     * Valida el borrador de invitación y, si es válido, lo envía.
     * Si alguna validación falla, pinta los errores en el formulario y no llama al backend.
     */
    @OptIn(ExperimentalUuidApi::class)
    fun invitarUsuario() {
        val current = _uiState.value
        if (current.isSubmittingInvite) return
        // validar returns the form with its field errors attached; it is stored before the
        // validity check so the errors show even when nothing is sent.
        val form = current.invitarForm.validar()
        _uiState.update { it.copy(invitarForm = form) }
        if (!form.esValido()) return

        // Same reuse rule as resetKey: a failed attempt keeps the key and success clears it.
        val idempotencyKey = invitarKey ?: Uuid.random().toString().also { invitarKey = it }
        // Text fields are trimmed and the selected role ids are copied into a list for the
        // request.
        val request = InvitarUsuarioRequest(
            email = form.email.trim(),
            nombres = form.nombres.trim(),
            apellidos = form.apellidos.trim(),
            rolIds = form.rolIds.toList()
        )

        _uiState.update {
            it.copy(isSubmittingInvite = true, error = null)
        }
        // Runs with lock = true; a busy lock only sets error. On success the result is shown, a
        // sound plays and the list refreshes.
        ejecutarOperacion(
            lock = true,
            key = "invitarUsuario",
            call = { repository.invitarUsuario(idempotencyKey, request) },
            onSuccess = { result ->
                invitarKey = null
                _uiState.update {
                    it.copy(inviteResult = result)
                }
                feedbackSoundPlayer?.play(FeedbackSound.EXITO)
                refresh()
            },
            onLockBusy = {
                _uiState.update {
                    it.copy(error = "Hay otra operación en curso")
                }
            },
            onError = { e: BackendException ->
                if(e.codigo == "PLAN_LIMIT_EXCEEDED"){
                    mostrarDialogError(e)
                }

                val mensaje = e.mensaje.ifBlank { "No se pudo enviar la invitación" }
                _uiState.update {
                    it.copy(error = mensaje)
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            finally = {
                _uiState.update {
                    it.copy(isSubmittingInvite = false)
                }
            }
        )
    }

    /**
     * Cierra el resultado de invitación y hace "click-through" al perfil del usuario recién
     * invitado: selecciona el item en la lista y abre el panel de detalle. Si por algún motivo
     * no tenemos `usuarioEmpresaId`, simplemente cerramos el resultado y volvemos a Idle.
     */
    fun cerrarInviteResult() {
        // Read before the update clears inviteResult; a null id leaves nothing selected and the
        // panel closed.
        val usuarioEmpresaId = _uiState.value.inviteResult?.usuarioEmpresaId
        _uiState.update {
            it.copy(
                inviteResult = null,
                invitarForm = InvitarFormState(),
                selectedId = usuarioEmpresaId,
                panelMode = if (usuarioEmpresaId != null) UsuarioPanelMode.DETALLE
                    else UsuarioPanelMode.NONE
            )
        }
        // Loads the credential for whichever user is selected after the update.
        cargarCredencial()
    }

    /**
     * Loads the credential shown in the detail panel. Without a credential repository nothing
     * happens. Without a selection, a credential permission, or an active user with a current
     * link, the credential state is reset to empty and no request is made.
     */
    fun cargarCredencial() {
        val repo = credencialRepository ?: return
        val item = _uiState.value.selectedItem

        // Cada carga sube la generación; las respuestas de cargas anteriores se descartan.
        val generacion = ++credencialGeneracion

        // The ticket was already bumped, so any earlier load still in flight is discarded even on
        // this early return.
        if (item == null || !ofreceCredencial || !item.activo || !item.estadoVinculo) {
            _uiState.update {
                it.copy(
                    isLoadingCredencial = false, credencialActiva = null,
                    credencialCargada = false, credencialError = null,
                )
            }
            return
        }
        _uiState.update {
            it.copy(
                isLoadingCredencial = true, credencialActiva = null,
                credencialCargada = false, credencialError = null,
            )
        }
        // credencialVigente picks one credential from all of the employee's credentials; a null
        // result still counts as loaded, which generarCredencial uses to choose between issuing
        // directly and asking to replace.
        ejecutarOperacion(
            lock = false,
            key = "credencialUsuario",
            call = { credencialVigente(repo.listarPorEmpleado(item.usuarioEmpresaId)) },
            onSuccess = { credencial ->
                if (generacion != credencialGeneracion) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        credencialActiva = credencial,
                        credencialCargada = true,
                        isLoadingCredencial = false,
                    )
                }
            },
            onError = { e ->
                if (generacion != credencialGeneracion) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        credencialActiva = null,
                        credencialCargada = false,
                        isLoadingCredencial = false,
                        credencialError = e.mensaje.ifBlank { "No se pudo cargar la credencial" }
                    )
                }
            },
            finally = {
                if (generacion != credencialGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(isLoadingCredencial = false) }
            }
        )
    }

    fun generarCredencial() {
        val s = _uiState.value
        // Evita doble envío: mientras se genera, o sin credencial cargada, el tap se ignora.
        if (s.isGenerandoCredencial || !s.credencialCargada) return
        // A user with only the manage permission gets an error overlay instead of a silent no-op.
        if (!puedeEmitirCredencial) {
            avisar(OverlayMessages.errorOperacion("No tienes permiso para emitir credenciales."))
            return
        }
        // An existing ACTIVA or SUSPENDIDA credential asks for confirmation first;
        // confirmarReemplazoCredencial then issues the new one.
        if (s.credencialActiva != null) {
            _uiState.update {
                it.copy(
                    confirmarReemplazoCredencial = true
                )
            }
        } else {
            emitirCredencial()
        }
    }

    fun cancelarReemplazoCredencial() {
        _uiState.update { it.copy(confirmarReemplazoCredencial = false) }
    }

    fun confirmarReemplazoCredencial() {
        _uiState.update { it.copy(confirmarReemplazoCredencial = false) }
        emitirCredencial()
    }

    @OptIn(ExperimentalUuidApi::class)
    private fun emitirCredencial() {
        val repo = credencialRepository ?: return
        val cifrado = cifradoQr ?: return
        val u = _uiState.value.selectedItem ?: return
        // A new idempotency key on every call; unlike resetKey it is not kept across attempts.
        val key = Uuid.random().toString()
        // Initial short code: the first 8 hex digits of a random UUID, uppercased, so it holds
        // only 0-9 and A-F and fits CODIGO_CORTO_MIN..CODIGO_CORTO_MAX.
        val codigoCorto = Uuid.random().toString().replace("-", "").take(8).uppercase()
        _uiState.update { it.copy(isGenerandoCredencial = true) }
        ejecutarOperacion(
            mostrarCarga = true,
            operacion = "emitirCredencial",
            onSuccess = { tarjeta ->
                abrirDisenador(u, tarjeta, cifrado)
                feedbackSoundPlayer?.play(FeedbackSound.EXITO)
                cargarCredencial()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "No se pudo generar la credencial." }))
                cargarCredencial()
            },
            onFinally = {
                _uiState.update { it.copy(isGenerandoCredencial = false) }
            }
        ) {
            // Revoke the employee's current credentials before issuing the new one
            credencialesVigentes(repo.listarPorEmpleado(u.usuarioEmpresaId)).forEach {
                // Revocations run one by one before the emission. If one throws, the later ones
                // and the emission are not reached, and onError reloads the credential to show the
                // current state.
                repo.cambiarEstado(
                    it.id,
                    CambiarEstadoCredencialRequest("REVOCADA", "Reemplazada por credencial nueva")
                )
            }
            repo.emitirCredencial(key, EmitirCredencialRequest(u.usuarioEmpresaId, "DUAL", codigoCorto))
        }
    }

    /**
     * Opens the designer for the existing card without issuing anything. It sets the
     * isGenerandoCredencial flag that generarCredencial also checks.
     */
    fun visualizarCredencial() {
        val repo = credencialRepository ?: return
        val cifrado = cifradoQr ?: return
        val u = _uiState.value.selectedItem ?: return
        if (_uiState.value.isGenerandoCredencial) return
        _uiState.update { it.copy(isGenerandoCredencial = true) }
        ejecutarOperacion(
            mostrarCarga = false,
            operacion = "tarjetaCredencial",
            onSuccess = { tarjeta ->
                tarjeta?.let { abrirDisenador(u, it, cifrado) }
            },
            onError = { e ->
                avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "No se pudo cargar la credencial." }))
            },
            onFinally = {
                _uiState.update { it.copy(isGenerandoCredencial = false) }
            }
        ) {
            // Resolves to the top-level visualizarCredencial(repo, u); a null card leaves the
            // designer closed.
            visualizarCredencial(repo, u)
        }
    }

    // -------------------------------------------------------------------------
    //  Disenador de credencial
    // -------------------------------------------------------------------------

    private fun abrirDisenador(
        u: UsuarioResumenResponse,
        tarjeta: CredencialTarjetaResponse,
        cifrado: CifradoCredencialQr,
    ) {
        // Contenido del QR cifrado a partir del username y el uuid de la tarjeta.
        val username = tarjeta.username.orEmpty()
        // The QR payload is the cipher output for the username and the card uuid. A missing
        // username becomes an empty string here, while the displayed username below falls back to
        // the user id.
        val qr = cifrado.cifrarCredencial(username, tarjeta.uuid, "")
        // Company name fallback: the card's non-blank name, then the session's commercial name,
        // then an empty string.
        val empresa = tarjeta.empresaNombre?.takeIf { it.isNotBlank() }
            ?: sessionManager.userInfo.value?.empresa_nombre_comercial
            ?: ""

        _uiState.update {
            it.copy(
                disenador = CredencialDatosBase(
                    username = tarjeta.username ?: u.usuarioEmpresaId.toString(),
                    nombreCompleto = tarjeta.nombreCompleto?.takeIf { n -> n.isNotBlank() }
                        ?: u.nombreCompleto,
                    cargo = tarjeta.cargo.orEmpty(),
                    departamento = tarjeta.departamento.orEmpty(),
                    empresaNombre = empresa,
                    qrContenido = qr,
                    urlFotoPerfil = u.urlFotoPerfil,
                    rolesTexto = u.roles,
                ),
            )
        }
    }

    fun cerrarDisenador() {
        _uiState.update { it.copy(disenador = null) }
    }

    // ---- Editar codigo de acceso (6-15 alfanumericos) ----

    fun abrirEditarCodigo() {
        // Prefills the dialog with the current short code, or empty text if no credential is
        // loaded.
        val actual = _uiState.value.credencialActiva?.codigoCorto ?: ""
        _uiState.update { it.copy(editarCodigo = EditarCodigoDialogState(codigo = actual)) }
    }

    fun updateCodigo(nuevo: String) {
        // Uppercases first so lowercase letters pass the filter; e.g. "ab-12 ñ" becomes "AB12Ñ",
        // and anything past 15 characters is cut.
        val filtrado = nuevo.uppercase()
            .filter { it in 'A'..'Z' || it in '0'..'9' || it == 'Ñ' }
            .take(CODIGO_CORTO_MAX) // limita el maximo de caracteres
        _uiState.update {
            it.copy(editarCodigo = it.editarCodigo?.copy(codigo = filtrado, error = null))
        }
    }

    fun cerrarEditarCodigo() {
        // The dialog stays open while a save is running.
        if (_uiState.value.editarCodigo?.isGuardando == true) return
        _uiState.update { it.copy(editarCodigo = null) }
    }

    /**
     * Checks the trimmed code length and saves it through ActualizarCodigoAction for the loaded
     * credential. Success closes the dialog and reloads the credential; failure keeps the dialog
     * open with the message.
     */
    fun guardarCodigo() {
        val repo = credencialRepository ?: return
        val dialog = _uiState.value.editarCodigo ?: return
        val cred = _uiState.value.credencialActiva ?: return
        if (dialog.isGuardando) return

        val codigo = dialog.codigo.trim()
        // Checks length only, since updateCodigo already filtered the characters. E.g. "AB12" (4)
        // fails and "AB12CD" (6) passes.
        if (codigo.length !in CODIGO_CORTO_MIN..CODIGO_CORTO_MAX) {
            _uiState.update {
                it.copy(
                    editarCodigo = dialog.copy(
                        error = "El código debe tener entre 6 y 15 caracteres (letras y números).",
                    ),
                )
            }
            return
        }

        _uiState.update { it.copy(editarCodigo = dialog.copy(isGuardando = true, error = null)) }

        ejecutarOperacion(
            mostrarOverlay = true,
            etiquetaError = "codigoCredencial",
            onExito = {
                _uiState.update { it.copy(editarCodigo = null) }
                avisar(OverlayMessages.exitoOperacion("Código actualizado"))
                cargarCredencial()
            },
            onError = { e ->
                val mensaje = e.mensaje.ifBlank { "No se pudo actualizar el código." }
                _uiState.update {
                    it.copy(
                        editarCodigo = it.editarCodigo?.copy(isGuardando = false, error = mensaje),
                    )
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFinal = { _uiState.update { it.copy(editarCodigo = it.editarCodigo?.copy(isGuardando = false)) } },
        ) {
            ActualizarCodigoAction(repo, cred, codigo)()
        }
    }

    /**
     * target is the requested state carried by the dialog; opening needs a loaded credential and
     * the manage permission.
     */
    fun abrirEstadoCredencial(target: String) {
        _uiState.value.credencialActiva ?: return
        if (!puedeGestionarCredencial) return
        _uiState.update { it.copy(estadoCredencial = EstadoCredencialDialogState(target = target)) }
    }

    fun cerrarEstadoCredencial() {
        if (_uiState.value.estadoCredencial?.isSubmitting == true) return
        _uiState.update { it.copy(estadoCredencial = null) }
    }

    /**
     * Editing the reason clears both the reason error and the request error.
     */
    fun updateMotivoCredencial(motivo: String) {
        _uiState.update {
            it.copy(
                estadoCredencial = it.estadoCredencial?.copy(
                    motivo = motivo,
                    motivoError = null,
                    error = null
                )
            )
        }
    }

    /**
     * Requires a non-blank trimmed reason before calling CambiarEstadoCredencialAction with the
     * dialog and that reason. Success closes the dialog and reloads the credential.
     */
    fun confirmarEstadoCredencial() {
        val repo = credencialRepository ?: return
        val dialog = _uiState.value.estadoCredencial ?: return
        val cred = _uiState.value.credencialActiva ?: return
        if (dialog.isSubmitting) return
        val motivo = dialog.motivo.trim()
        // Reasons made only of whitespace are rejected locally and no request is sent.
        if (motivo.isBlank()) {
            _uiState.update {
                it.copy(
                    estadoCredencial = dialog.copy(motivoError = "El motivo es obligatorio")
                )
            }
            return
        }

        _uiState.update {
            it.copy(
                estadoCredencial = dialog.copy(
                    isSubmitting = true,
                    error = null
                )
            )
        }
        ejecutarOperacion(
            mostrarCarga = true,
            linea = "estadoCredencial",
            onSuccess = {
                _uiState.update { it.copy(estadoCredencial = null) }
                avisar(OverlayMessages.exitoOperacion("Credencial actualizada"))
                cargarCredencial()
            },
            onError = { e ->
                val mensaje = e.mensaje.ifBlank { "No se pudo cambiar el estado de la credencial." }
                _uiState.update {
                    it.copy(
                        estadoCredencial = it.estadoCredencial?.copy(
                            isSubmitting = false,
                            error = mensaje
                        )
                    )
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFinFallo = {
                _uiState.update {
                    it.copy(estadoCredencial = it.estadoCredencial?.copy(isSubmitting = false))
                }
            },
            operacion = {
                CambiarEstadoCredencialAction(repo, cred, dialog, motivo)()
            }
        )
    }

    /**
     * Reactivates the loaded credential. The isSubmittingCredencial flag is shared with deletion,
     * so while either request runs the other is ignored.
     */
    fun reactivarCredencial() {
        val repo = credencialRepository ?: return
        val cred = _uiState.value.credencialActiva ?: return
        if (_uiState.value.isSubmittingCredencial) return

        _uiState.update { it.copy(isSubmittingCredencial = true) }
        // The two-argument call inside resolves to the top-level reactivarCredencial, not to this
        // method, which takes no arguments.
        ejecutarOperacion(
            mostrarCarga = true,
            linea = "reactivarCredencial",
            onSuccess = {
                avisar(OverlayMessages.exitoOperacion("Credencial reactivada"))
                cargarCredencial()
            },
            onError = { e ->
                avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "No se pudo reactivar la credencial." }))
            },
            onFinally = {
                _uiState.update { it.copy(isSubmittingCredencial = false) }
            },
            operacion = {
                reactivarCredencial(repo, cred)
            }
        )
    }

    /**
     * Opens the delete confirmation without checks; confirmarEliminarCredencial does the guarding.
     */
    fun abrirEliminarCredencial() {
        _uiState.update { it.copy(confirmarEliminarCredencial = true) }
    }

    fun cancelarEliminarCredencial() {
        // The confirmation cannot be dismissed while a credential request is running.
        if (_uiState.value.isSubmittingCredencial) return
        _uiState.update { it.copy(confirmarEliminarCredencial = false) }
    }

    // ========== ELIMINAR ==========

    fun confirmarEliminarCredencial() {
        // Deletes the loaded credential through EliminarCredencialAction. The dialog closes only
        // on success, followed by a credential reload, and stays open on failure.
        val repo = credencialRepository ?: return
        val cred = _uiState.value.credencialActiva ?: return
        if (_uiState.value.isSubmittingCredencial) return

        _uiState.update { it.copy(isSubmittingCredencial = true) }
        ejecutarOperacion(
            isSubmitting = true,
            tag = "eliminarCredencial",
            onSuccess = {
                _uiState.update { current ->
                    current.copy(confirmarEliminarCredencial = false)
                }
                avisar(OverlayMessages.exitoOperacion("Credencial eliminada"))
                cargarCredencial()
            },
            onError = { e ->
                val mensaje = e.mensaje.ifBlank { "No se pudo eliminar la credencial." }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            finally = { _uiState.update { it.copy(isSubmittingCredencial = false) } }
        ) {
            EliminarCredencialAction(repo, cred)()
        }
    }

    // ========== Ordenar credenciales ==========

    private fun credencialesVigentes(lista: List<CredencialFisicaListResponse>): List<CredencialFisicaListResponse> =
        lista.filter { it.estado == "ACTIVA" || it.estado == "SUSPENDIDA" }

    // Prefers an active credential; otherwise the most recent suspended one.
    private fun credencialVigente(lista: List<CredencialFisicaListResponse>): CredencialFisicaListResponse? {
        // Example: [SUSPENDIDA id 3, ACTIVA id 5] gives id 5. With only SUSPENDIDA ids 4 and 7
        // issued on the same date, id 7 wins through the id tie-break. An empty or fully revoked
        // list gives null.
        val vigentes = credencialesVigentes(lista)
        return vigentes.firstOrNull { it.estado == "ACTIVA" }
            ?: vigentes
                .filter { it.estado == "SUSPENDIDA" }
                .sortedWith(
                    compareByDescending<CredencialFisicaListResponse> { it.fechaEmision }
                        .thenByDescending { it.id }
                )
                .firstOrNull()
    }
}
