package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.ActualizarEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CambiarEstadoEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CrearEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.DarAccesoEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.domain.EmpleadoRepository
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EmpleadoPanelMode
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado
import com.gartadex.TiendaAppSaaS.feature.roles.domain.RolesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDate
import kotlin.uuid.Uuid

/**
 * Estado y orquestación del panel de gestión de empleados.
 *
 * Los permisos de esta clase solo controlan lo visual; el backend los reevalúa siempre.
 */
class EmpleadosViewModel(
    private val repository: EmpleadoRepository,
    private val rolesRepository: RolesRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null,
    private val hoy: () -> LocalDate,
) : BaseViewModel() {

    /**
     * The date is read once, when the ViewModel is built. It does not change later, even if the
     * screen stays open past midnight.
     */
    private val _uiState = MutableStateFlow(EmpleadosUiState(hoy = hoy()))
    val uiState: StateFlow<EmpleadosUiState> = _uiState.asStateFlow()

    private var cargaInicialEjecutada = false

    /** Invalida respuestas obsoletas de la lista y del detalle. */
    private var listaGeneracion = 0
    /**
     * Each list or detail load captures the next value of its counter, and a callback only writes
     * state while its captured value is still current. Raising the counter without starting a
     * load, as cerrarPanel, abrirEditar and mostrarGuardado do, throws away whatever response is
     * still on its way.
     */
    private var detalleGeneracion = 0

    /**
     * Clave de idempotencia del alta de empleado. Se genera al guardar y se reutiliza en los
     * reintentos; se reinicia al abrir el formulario de alta o tras un alta exitosa.
     */
    private var crearKey: String? = null

    /**
     * Clave de idempotencia del flujo de dar acceso a un empleado existente. Misma regla que
     * [crearKey]: se reutiliza en los reintentos del mismo intento.
     */
    private var accesoKey: String? = null

    // -------- Permisos (uso exclusivo visual; el backend reevalúa siempre). --------

    val puedeVer: Boolean get() = sessionManager.hasAnyRoleAndPermission(
        arrayOf(AppRole.ADMIN, AppRole.GERENTE, AppRole.SUPERVISOR),
        arrayOf(AppPermission.EMPLEADOS_VER),
    )

    val puedeCrear: Boolean get() = sessionManager.hasAnyRoleAndPermission(
        arrayOf(AppRole.ADMIN),
        arrayOf(AppPermission.EMPLEADOS_CREAR),
    )

    val puedeEditar: Boolean get() = sessionManager.hasAnyRoleAndPermission(
        arrayOf(AppRole.ADMIN),
        arrayOf(AppPermission.EMPLEADOS_EDITAR),
    )

    val puedeDarAcceso: Boolean get() = sessionManager.hasAnyRoleAndPermission(
        arrayOf(AppRole.ADMIN),
        arrayOf(AppPermission.EMPLEADOS_DAR_ACCESO),
    )

    // -------- Carga de la lista. --------

    /** Dispara la carga inicial una sola vez (idempotente). Sin permiso de VER, omite el GET. */
    fun cargarSiEsNecesario() {
        // The flag is set before the permission check. A user without permission therefore gets
        // the sinAutorizacion state once, and later calls do nothing at all.
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        cargar()
    }

    fun updateBusqueda(texto: String) {
        _uiState.update { it.copy(busqueda = texto) }
    }

    /** Cambia la pestaña de la lista: filtro estricto por estado + recarga. No-op si ya está activa. */
    fun cambiarTab(tab: EmpleadoFiltroTab) {
        val estado = _uiState.value
        // The tab cannot change while a save or an access grant is running, because the list
        // reload it triggers would race the refresh those flows run on success.
        if (estado.filtroTab == tab || estado.isSubmitting || estado.isSubmittingAcceso) return
        // The rows of the old tab are cleared before the reload, so they are never shown under the
        // new tab's filter while the request is pending.
        _uiState.update { it.copy(filtroTab = tab, items = emptyList(), cargado = false, error = null) }
        cargar()
    }

    fun refresh() {
        // A list load that is already running is superseded by a new one; its response is dropped
        // by the generation check.
        if (puedeVer) cargar()
    }

    private fun cargar() {
        // The filter is read when the request is built. If the tab changes afterwards, a new load
        // starts and this one's response is dropped by the generation check.
        val generacion = ++listaGeneracion
        val filtro = _uiState.value.filtroTab.estado
        _uiState.update {
            it.copy(isLoading = true, error = null)
        }
        // Reads pass bloqueaSubmit = false, so they never block, or get blocked by, a save in
        // progress.
        ejecutarOperacion(
            bloqueaSubmit = false,
            operacionId = "listarEmpleados",
            onSuccess = { lista ->
                if (generacion != listaGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(items = lista, isLoading = false, error = null, cargado = true) }
            },
            onError = { e ->
                if (generacion != listaGeneracion) return@ejecutarOperacion
                manejarErrorLista(e)
            },
            onComplete = {
                if (generacion == listaGeneracion) _uiState.update { it.copy(isLoading = false) }
            },
            operation = { repository.listar(filtro?.name) },
        )
    }

    private fun manejarErrorLista(e: BackendException) {
        // A plan-limit error opens the dialog and then still goes through the normal handling
        // below.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        // A 403 switches to the unauthorized state and does not set errorLista, so no retry banner
        // appears.
        if (e.statusCode == 403) {
            // 403: se muestra el estado sin autorización.
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        _uiState.update { it.copy(error = e.mensaje.ifBlank { "No se pudo cargar la lista" }) }
    }

    // -------- Selección y detalle. --------

    fun seleccionar(id: Long) {
        val estado = _uiState.value
        if (estado.selectedId == id && estado.panelMode == EmpleadoPanelMode.DETALLE) return
        if (estado.isSubmitting || estado.isSubmittingAcceso) return
        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = EmpleadoPanelMode.DETALLE,
                editarDesdeDetalle = false,
            )
        }
        // conservarActual = false drops the previous employee's detail, so it is never shown under
        // the new selection.
        cargarDetalle(id, conservarActual = false)
    }

    fun cerrarPanel() {
        val estado = _uiState.value
        // The panel cannot close while any submit is running, so that submit's result still has a
        // visible panel to land on.
        if (estado.cambioEstado?.isSubmitting == true || estado.isSubmitting || estado.isSubmittingAcceso) return
        detalleGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                panelMode = EmpleadoPanelMode.NONE,
                detalle = null,
                errorDetalle = null,
                cambioEstado = null,
                empleadoEnEdicion = null,
                errorGuardado = null,
                editarDesdeDetalle = false,
                empleadoAccesoId = null,
                accesoSubmitError = null,
            )
        }
    }

    fun refreshDetalle() {
        val id = _uiState.value.selectedId ?: return
        if (_uiState.value.isDetalleLoading) return
        cargarDetalle(id, conservarActual = true)
    }

    private fun cargarDetalle(id: Long, conservarActual: Boolean) {
        val generacion = ++detalleGeneracion
        _uiState.update { actual ->
            val actualCoincide = actual.detalle?.takeIf { d -> d.id == id }
            actual.copy(
                isDetalleLoading = true,
                detalle = if (conservarActual) actualCoincide else null,
                errorDetalle = null,
            )
        }
        ejecutarOperacion(
            bloqueaSubmit = false,
            operacionId = "detalleEmpleado",
            onSuccess = { empleado ->
                if (generacion != detalleGeneracion) return@ejecutarOperacion
                _uiState.update {
                    it.copy(isDetalleLoading = false, detalle = empleado, errorDetalle = null)
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                if (generacion != detalleGeneracion) return@ejecutarOperacion
                // Se conserva el detalle previo (si lo hay) bajo un aviso, para no perder datos.
                _uiState.update {
                    it.copy(
                        errorDetalle = e.mensaje.ifBlank { "No se pudo cargar el empleado" },
                    )
                }
            },
            onComplete = {
                if (generacion == detalleGeneracion) _uiState.update { it.copy(isDetalleLoading = false) }
            },
            operation = { repository.obtenerPorId(id) },
        )
    }

    // -------- Baja lógica / reactivación → diálogos de cambio de estado. --------

    /**
     * Abre el confirmador para [target], solo si es una transición válida desde el estado actual
     * del empleado.
     */
    fun abrirCambioEstado(target: EstadoEmpleado) {
        val estado = _uiState.value
        // The allowed transitions come from the loaded detail's estado, so nothing opens until the
        // detail is present.
        val detalle = estado.detalle ?: return
        if (!puedeEditar) return
        val actual = EstadoEmpleado.from(detalle.estado)
        if (target !in actual.transicionesValidas()) return
        _uiState.update { it.copy(cambioEstado = CambioEstadoDialogState(target = target)) }
    }

    fun cerrarCambioEstado() {
        if (_uiState.value.cambioEstado?.isSubmitting == true) return
        _uiState.update { it.copy(cambioEstado = null) }
    }

    fun updateMotivo(motivo: String) {
        _uiState.update {
            it.copy(cambioEstado = it.cambioEstado?.copy(motivo = motivo, motivoError = null, error = null))
        }
    }

    fun confirmarCambioEstado() {
        val actual = _uiState.value.cambioEstado ?: return
        if (actual.isSubmitting) return
        val id = _uiState.value.selectedId ?: return
        // A motivo made only of whitespace counts as missing. When the target does not require
        // one, it is sent as null.
        val motivo = actual.motivo.trim()
        if (actual.target.requiereMotivo && motivo.isBlank()) {
            _uiState.update {
                it.copy(cambioEstado = actual.copy(motivoError = "El motivo es obligatorio"))
            }
            return
        }
        _uiState.update { it.copy(cambioEstado = actual.copy(isSubmitting = true, error = null)) }
        ejecutarOperacion(
            bloqueaSubmit = true,
            operacionId = "cambiarEstadoEmpleado",
            onSuccess = {
                _uiState.update { it.copy(cambioEstado = null) }
                uiMessageBus?.emit(
                    when (actual.target) {
                        EstadoEmpleado.ACTIVO -> OverlayMessages.empleadoReactivado()
                        EstadoEmpleado.SUSPENDIDO -> OverlayMessages.empleadoSuspendido()
                        EstadoEmpleado.DADO_DE_BAJA -> OverlayMessages.empleadoDadoDeBaja()
                    },
                )
                // Se recarga el detalle y se refresca la lista según la pestaña activa.
                cargarDetalle(id, conservarActual = true)
                refresh()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "No se pudo cambiar el estado" }
                _uiState.update { it.copy(cambioEstado = it.cambioEstado?.copy(isSubmitting = false, error = mensaje)) }
                uiMessageBus?.emit(OverlayMessages.errorOperacion(mensaje))
            },
            onOperacionEnCurso = {
                _uiState.update {
                    // No onComplete is passed for this operation. The dialog's isSubmitting flag
                    // is cleared here and in onError, while onSuccess removes the dialog entirely.
                    it.copy(cambioEstado = it.cambioEstado?.copy(isSubmitting = false, error = "Hay otra operación en curso"))
                }
            },
            operation = {
                repository.cambiarEstado(
                    id,
                    CambiarEstadoEmpleadoRequest(estado = actual.target.name, motivo = motivo.ifBlank { null }),
                )
            },
        )
    }

    // -------- Formulario crear / editar. --------

    fun abrirCrear() {
        val estado = _uiState.value
        if (!puedeCrear || estado.isSubmitting || estado.isSubmittingAcceso) return
        // A fresh form gets a fresh idempotency key, so a new create is never mistaken for a retry
        // of the previous one.
        crearKey = null
        _uiState.update {
            it.copy(
                panelMode = EmpleadoPanelMode.CREAR,
                form = EmpleadoFormState(),
                empleadoEnEdicion = null,
                editarDesdeDetalle = false,
                edicionError = null,
                errorGuardado = null,
            )
        }
    }

    /**
     * Abre la edición en el panel derecho precargando el formulario desde el detalle completo del
     * empleado. [desdeDetalle] recuerda si se invocó desde el botón “Editar” del detalle (`true`) o
     * desde la fila de la lista (`false`).
     */
    fun abrirEditar(id: Long, desdeDetalle: Boolean = false) {
        val estado = _uiState.value
        if (!puedeEditar || estado.isSubmitting || estado.isSubmittingAcceso) return
        // Any pending detail load is invalidated, so it cannot overwrite state while the edit form
        // is open.
        detalleGeneracion++
        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = EmpleadoPanelMode.EDITAR,
                cambioEstado = null,
                form = EmpleadoFormState(),
                empleadoEnEdicion = null,
                editarDesdeDetalle = desdeDetalle,
                isLoadingEdicion = true,
                edicionError = null,
                errorGuardado = null,
            )
        }
        ejecutarOperacion(
            bloqueaSubmit = false,
            operacionId = "empleadoParaEditar",
            onSuccess = { detalle ->
                if (_uiState.value.selectedId != id) return@ejecutarOperacion
                if (_uiState.value.panelMode != EmpleadoPanelMode.EDITAR) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        empleadoEnEdicion = detalle,
                        form = detalle.toFormState(),
                    )
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update {
                    it.copy(
                        edicionError = e.mensaje.ifBlank { "No se pudo cargar el empleado" },
                    )
                }
            },
            onComplete = {
                _uiState.update { it.copy(isLoadingEdicion = false) }
            },
            operation = { repository.obtenerPorId(id) },
        )
    }

    fun reintentarEdicion() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        // Retrying keeps where the edit was opened from, so cancelling still returns to the same
        // place.
        abrirEditar(id, s.editarDesdeDetalle)
    }

    /**
     * Cierra el formulario (crear/editar) sin guardar. Si hay un empleado seleccionado, regresa a
     * su detalle (lo recarga solo si aún no está cargado). Sin selección, o en un alta sin el
     * detalle del empleado seleccionado ya cargado, se cierra el panel por completo.
     */
    fun cancelarFormulario() {
        val s = _uiState.value
        if (s.isSubmitting || s.isSubmittingAcceso) return
        val id = s.selectedId
        // In CREAR mode, selectedId may still point to the employee viewed earlier. The panel
        // returns to that employee only if their detail is already loaded; otherwise it closes.
        if (id == null || (s.panelMode == EmpleadoPanelMode.CREAR && s.detalle?.id != id)) {
            cerrarPanel()
            return
        }
        _uiState.update {
            it.copy(
                panelMode = EmpleadoPanelMode.DETALLE,
                empleadoEnEdicion = null,
                editarDesdeDetalle = false,
                errorGuardado = null,
                empleadoAccesoId = null,
                accesoSubmitError = null,
            )
        }
        // Si ya tenemos el detalle completo del mismo empleado, solo se muestra; si no, se carga.
        if (s.detalle?.id != id) cargarDetalle(id, conservarActual = false)
    }

    fun updateForm(transform: (EmpleadoFormState) -> EmpleadoFormState) {
        _uiState.update { it.copy(form = transform(it.form), errorGuardado = null) }
    }

    fun intentarGuardar() {
        val estado = _uiState.value
        // Saving is blocked while the edit data loads, so an empty form cannot be sent in place of
        // the prefilled one.
        if (estado.isSubmitting || estado.isLoadingEdicion) return
        val validado = estado.form.validar()
        // The validated form is stored even when it is invalid, so the field errors are shown.
        _uiState.update { it.copy(form = validado) }
        if (!validado.esValido()) return
        val existente = estado.empleadoEnEdicion
        // In EDITAR mode without empleadoEnEdicion, for example after a failed load, saving does
        // nothing.
        when {
            estado.panelMode == EmpleadoPanelMode.CREAR -> guardarCrear(validado)
            existente != null -> guardarEditar(existente.id, validado)
        }
    }

    private fun guardarCrear(form: EmpleadoFormState) {
        // Idempotencia: la misma clave para todos los reintentos del mismo guardado.
        val key = crearKey ?: Uuid.random().toString().also { crearKey = it }
        // Blank optional fields are sent as null rather than as empty strings. fechaNacimiento is
        // not trimmed.
        val request = CrearEmpleadoRequest(
            nombres = form.nombres.trim(),
            apellidos = form.apellidos.trim(),
            dpi = form.dpi.trim().ifBlank { null },
            fechaNacimiento = form.fechaNacimiento.ifBlank { null },
            telefono = form.telefono.trim().ifBlank { null },
            email = form.email.trim().ifBlank { null },
            direccion = form.direccion.trim().ifBlank { null },
            cargo = form.cargo.trim().ifBlank { null },
            departamento = form.departamento.trim().ifBlank { null },
            tipoEmpleado = form.tipoEmpleado.name,
            tipoContrato = form.tipoContrato.name,
            fechaIngreso = form.fechaIngreso,
        )
        _uiState.update { it.copy(isSubmitting = true, errorGuardado = null) }
        ejecutarOperacion(
            bloqueaSubmit = true,
            operacionId = "crearEmpleado",
            onSuccess = { nuevo ->
                crearKey = null
                uiMessageBus?.emit(OverlayMessages.empleadoCreado())
                mostrarGuardado(nuevo)
            },
            onError = { e ->
                errorAlGuardar(
                    e,
                    if (e.statusCode == 409) "El empleado ya fue registrado. Actualice la lista." else null,
                    "No se pudo crear el empleado",
                )
            },
            // Otra operación en curso: se informa en el formulario.
            onOperacionEnCurso = {
                _uiState.update { it.copy(errorGuardado = "Hay otra operación en curso") }
            },
            onComplete = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
            operation = { repository.crearEmpleado(key, request) },
        )
    }

    private fun guardarEditar(id: Long, form: EmpleadoFormState) {
        val request = ActualizarEmpleadoRequest(
            nombres = form.nombres.trim(),
            apellidos = form.apellidos.trim(),
            dpi = form.dpi.trim().ifBlank { null },
            fechaNacimiento = form.fechaNacimiento.ifBlank { null },
            telefono = form.telefono.trim().ifBlank { null },
            email = form.email.trim().ifBlank { null },
            direccion = form.direccion.trim().ifBlank { null },
            cargo = form.cargo.trim().ifBlank { null },
            departamento = form.departamento.trim().ifBlank { null },
            tipoEmpleado = form.tipoEmpleado.name,
            tipoContrato = form.tipoContrato.name,
            fechaIngreso = form.fechaIngreso,
        )
        _uiState.update { it.copy(isSubmitting = true, errorGuardado = null) }
        ejecutarOperacion(
            bloqueaSubmit = true,
            operacionId = "actualizarEmpleado",
            onSuccess = {
                uiMessageBus?.emit(OverlayMessages.empleadoActualizado())
                // Tras guardar se vuelve al detalle, que se recarga conservando el actual, y se
                // refresca la lista.
                _uiState.update {
                    it.copy(
                        panelMode = EmpleadoPanelMode.DETALLE,
                        selectedId = id,
                        empleadoEnEdicion = null,
                        errorGuardado = null,
                        editarDesdeDetalle = false,
                    )
                }
                cargarDetalle(id, conservarActual = true)
                refresh()
            },
            onError = { e ->
                errorAlGuardar(e, null, "No se pudo actualizar el empleado")
            },
            // Otra operación en curso: se informa en el formulario.
            onOperacionEnCurso = {
                _uiState.update { it.copy(errorGuardado = "Hay otra operación en curso") }
            },
            onComplete = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
            operation = { repository.actualizar(id, request) },
        )
    }

    private fun mostrarGuardado(detalle: EmpleadoDetalleResponse) {
        // Raising the counter keeps a detail load still in flight from replacing the detail the
        // create just returned.
        ++detalleGeneracion
        _uiState.update {
            it.copy(
                panelMode = EmpleadoPanelMode.DETALLE,
                detalle = detalle,
                errorDetalle = null,
                selectedId = detalle.id,
                form = EmpleadoFormState(),
                empleadoEnEdicion = null,
                errorGuardado = null,
            )
        }
        refresh()
    }

    private fun errorAlGuardar(e: BackendException, mensajePropio: String?, porDefecto: String) {
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        // A caller-supplied message wins over the backend message; the default is used only when
        // the backend message is blank.
        val mensaje = mensajePropio ?: e.mensaje.ifBlank { porDefecto }
        _uiState.update {
            it.copy(
                errorGuardado = mensaje,
            )
        }
        uiMessageBus?.emit(OverlayMessages.errorOperacion(mensaje))
    }

    // -------- Dar acceso de login. --------

    /**
     * Abre el panel de acceso para el empleado [empleadoId]: lo selecciona, limpia el estado previo
     * y dispara la carga de roles. No-op si el usuario no tiene `EMPLEADOS_DAR_ACCESO` o ya hay un
     * envío en curso.
     */
    fun abrirDarAcceso(empleadoId: Long) {
        val s = _uiState.value
        if (!puedeDarAcceso || s.isSubmitting || s.isSubmittingAcceso) return
        // Each opening of the access panel starts with a new idempotency key. Retries within the
        // same opening reuse it.
        accesoKey = null
        _uiState.update {
            it.copy(
                selectedId = empleadoId,
                panelMode = EmpleadoPanelMode.ACCESO,
                cambioEstado = null,
                empleadoAccesoId = empleadoId,
                accesoForm = AccesoFormState(),
                accesoSubmitError = null,
                passwordTemporal = null,
            )
        }
        cargarRolesDisponibles()
    }

    /**
     * Carga el selector de roles. Un 403 se reporta en [EmpleadosUiState.errorCargaRoles]. Se omite
     * si ya se cargaron o está en curso.
     */
    fun cargarRolesDisponibles() {
        val s = _uiState.value
        // Roles are loaded at most once for the life of this ViewModel. A failed load leaves the
        // list empty, so calling again retries.
        if (s.isCargandoRoles || s.rolesDisponibles.isNotEmpty()) return
        _uiState.update { it.copy(isCargandoRoles = true, rolesErrorCarga = null) }
        ejecutarOperacion(
            bloqueaSubmit = false,
            operacionId = "rolesEmpleado",
            onSuccess = { roles ->
                _uiState.update {
                    it.copy(
                        // El rol ADMIN nunca se ofrece al dar acceso.
                        rolesDisponibles = roles.filter { rol -> rol.codigo != "ADMIN" },
                    )
                }
            },
            onError = { e ->
                val mensaje = when {
                    e.statusCode == 403 -> "No tienes permiso para ver los roles."
                    else -> e.mensaje.ifBlank { "No se pudieron cargar los roles." }
                }
                _uiState.update { it.copy(rolesErrorCarga = mensaje) }
            },
            onComplete = {
                _uiState.update { it.copy(isCargandoRoles = false) }
            },
            operation = { rolesRepository.listarRoles() },
        )
    }

    /** Edita el formulario de acceso; el error del envío se limpia. */
    fun updateAccesoForm(transform: (AccesoFormState) -> AccesoFormState) {
        _uiState.update { it.copy(accesoForm = transform(it.accesoForm), accesoSubmitError = null) }
    }

    /**
     * Confirma la entrega de acceso: valida el formulario y envía el username y los roles
     * elegidos. Ante éxito guarda la contraseña temporal en
     * [EmpleadosUiState.pendingAccesoPassword] para mostrarla; [cerrarPasswordDialog] la limpia y
     * devuelve al detalle.
     */
    fun intentarDarAcceso() {
        val estado = _uiState.value
        if (estado.isSubmittingAcceso) return
        val validado = estado.accesoForm.validar()
        _uiState.update { it.copy(accesoForm = validado) }
        if (!validado.esValido()) return
        // Validation results are stored before this check, so field errors still appear even when
        // no employee is targeted.
        val empleadoId = estado.empleadoAccesoId ?: return
        // Idempotencia: la misma clave para todos los reintentos del mismo alta de acceso.
        val key = accesoKey ?: Uuid.random().toString().also { accesoKey = it }
        val request = DarAccesoEmpleadoRequest(
            username = validado.username.trim(),
            rolIds = validado.rolIds.toList(),
        )
        _uiState.update { it.copy(isSubmittingAcceso = true, accesoSubmitError = null) }
        ejecutarOperacion(
            bloqueaSubmit = true,
            operacionId = "darAccesoEmpleado",
            onSuccess = { respuesta ->
                accesoKey = null
                // La contraseña temporal se muestra en un diálogo hasta que el usuario lo cierra.
                _uiState.update {
                    // The temporary password stays in state, and the panel stays in ACCESO mode,
                    // until cerrarPasswordDialog clears it.
                    it.copy(
                        passwordTemporal = respuesta.passwordTemporal,
                    )
                }
                uiMessageBus?.emit(OverlayMessages.accesoEmpleadoConcedido())
                refresh()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "No se pudo crear el acceso" }
                _uiState.update { it.copy(accesoSubmitError = mensaje) }
                uiMessageBus?.emit(OverlayMessages.errorOperacion(mensaje))
            },
            // Otra operación en curso: se informa en el formulario de acceso.
            onOperacionEnCurso = {
                _uiState.update { it.copy(accesoSubmitError = "Hay otra operación en curso") }
            },
            onComplete = {
                _uiState.update { it.copy(isSubmittingAcceso = false) }
            },
            operation = { repository.darAcceso(key, empleadoId, request) },
        )
    }

    /**
     * Cierra el diálogo de la contraseña temporal: limpia el campo y el formulario de acceso y
     * vuelve al detalle del empleado (o cierra el panel si no hay empleado de acceso).
     */
    fun cerrarPasswordDialog() {
        // The id is read before the update below clears it, because it decides where the panel
        // goes next.
        val empleadoId = _uiState.value.empleadoAccesoId
        _uiState.update {
            it.copy(
                passwordTemporal = null,
                accesoForm = AccesoFormState(),
                empleadoAccesoId = null,
                panelMode = if (empleadoId != null) EmpleadoPanelMode.DETALLE else EmpleadoPanelMode.NONE,
            )
        }
        // The detail is reloaded without keeping the old copy, since granting access has changed
        // the employee.
        if (empleadoId != null) cargarDetalle(empleadoId, conservarActual = false)
    }
}
