/*
 * Drives the money-sources screen: it loads the list, tracks a selected fuente and switches a side
 * panel between detail, the create and edit forms, movement history, a new-movement form and the
 * daily closing. All screen state lives in one MutableStateFlow of FuentesUiState, which each
 * action replaces with copy, while exported statement files leave through a buffered channel. The
 * list, detail, history and last-closing loads each bump their own generation counter before the
 * request and compare it in their callbacks, so only the newest response writes state. Create,
 * movement, reversal and closing requests carry a UUID key that is kept across retries and cleared
 * after success. Role-and-permission getters read from SessionManager gate each action.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.ActualizarFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.CrearFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.CierreDiarioRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.RevertirMovimientoRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.CierreFuenteDiarioResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.TipoMovimiento
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toLocalDateTime

/**
 * Page size for the history requests; the first load asks for page 0 and
 * cargarSiguientePaginaHistorial asks for page + 1.
 */
private const val TAMANO_HISTORIAL: Int = 20

// Normaliza una comisión escrita a mano: "5." pasa a "5", ".5" a "0.5" y el
// texto vacío a "0".
internal fun String.aComision(): Decimal {
    // Trimming happens before the dot is dropped, so " 5. " also gives "5". A lone "." empties out
    // and falls back to "0".
    val limpio = trim().removeSuffix(".").ifBlank { "0" }
    return Decimal(if (limpio.startsWith(".")) "0$limpio" else limpio)
}

/**
 * `FuentesViewModel`: lista de fuentes de dinero, búsqueda, selección y
 * panel de detalle. Los permisos de la UI combinan rol y permiso de la sesión.
 */
class FuentesViewModel(
    private val repository: FuenteDineroRepository,
    internal val movimientoRepository: MovimientoFuenteRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null,
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {
    /**
     * Buffered so exportarHistorial can hand over a file even when no collector is active at that
     * moment; files wait in the channel until they are collected.
     */
    private val exportaciones = Channel<ArchivoEstadoCuenta>(Channel.BUFFERED)

    /**
     * receiveAsFlow delivers each file once, to a single collector, so several collectors split
     * the files instead of each getting a copy.
     */
    val archivoExportado: Flow<ArchivoEstadoCuenta> = exportaciones.receiveAsFlow()

    /**
     * Ticket for the history. cargarHistorial bumps it, while the next-page load only reads it, so
     * starting a new first-page load voids a pending next page.
     */
    private var historialGeneracion: Int = 0

    /**
     * Ticket for the last-closing load, pre-incremented by cargarUltimoCierre; the
     * CargarUltimoCierre callback classes compare against it as well.
     */
    private var cierreGeneracion: Int = 0

    /**
     * Idempotency key for registrarMovimiento: created on the first submit, reused on retries, and
     * reset when the form opens or the movement succeeds.
     */
    private var movimientoKey: String? = null

    /**
     * Idempotency key for the reversal dialog, reset by pedirAnular and after a successful
     * reversal.
     */
    private var anularKey: String? = null

    /**
     * Idempotency key for the daily closing, reset when the confirmation opens and after a
     * successful closing.
     */
    private var cierreKey: String? = null

    /**
     * Set on the first call to cargarSiEsNecesario, even without permission, so later calls do
     * nothing; refresh is the way to reload after that.
     */
    private var cargaInicialEjecutada = false

    /**
     * Single holder of UI state. Each mutation goes through update, so callbacks that finish close
     * together each apply their copy to the latest value.
     */
    private val _uiState = MutableStateFlow(FuentesUiState())

    val uiState: StateFlow<FuentesUiState> = _uiState.asStateFlow()

    /**
     * Correlación de la lista: se captura antes del I/O; al volver, si ya no
     * es la vigente se descarta el resultado viejo.
     */
    private var listaGeneracion: Int = 0

    /**
     * Ticket shared by the detail loads and the edit-form load. abrirCrear and quitarDelPanel bump
     * it only to void any pending response.
     */
    private var detalleGeneracion: Int = 0

    /**
     * Idempotency key for creating a fuente. It survives failed attempts and is reset by
     * abrirCrear and by a successful create.
     */
    private var crearKey: String? = null

    /**
     * Each permission getter asks SessionManager on every read, so role or permission changes
     * apply at the next check without rebuilding the view model.
     */
    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.FUENTE_DINERO_VER)

    /**
     * The detail needs one of the three management roles plus VER_DETALLE, while the list only
     * needs VER.
     */
    val puedeVerDetalle: Boolean get() =
        sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE, AppRole.SUPERVISOR) &&
        sessionManager.hasPermission(AppPermission.FUENTE_DINERO_VER_DETALLE)

    val puedeCrear: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.FUENTE_DINERO_CREAR)

    val puedeEditar: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.FUENTE_DINERO_EDITAR)

    val puedeCambiarEstado: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.FUENTE_DINERO_ESTADO)

    val puedeCrearCajaFisica: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.CAJAS_CREAR)

    val puedeVerMovimiento: Boolean get() =
        sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE, AppRole.SUPERVISOR) &&
        sessionManager.hasPermission(AppPermission.FUENTE_VER_MOVIMIENTO)

    /**
     * This is the only check that admits CAJERO; through puedeTipo it covers incomes, expenses and
     * transfers.
     */
    val puedeCrearMovimiento: Boolean get() =
        sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE, AppRole.SUPERVISOR, AppRole.CAJERO) &&
        sessionManager.hasPermission(AppPermission.FUENTE_CREAR_MOVIMIENTO)

    /**
     * Shares the create-movement permission but limits opening balances to ADMIN.
     */
    val puedeSaldoInicial: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.FUENTE_CREAR_MOVIMIENTO)

    val puedeAjustarMovimiento: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.FUENTE_AJUSTAR_MOVIMIENTO)

    val puedeRevertirMovimiento: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.FUENTE_REVERTIR_MOVIMIENTO)

    val puedeCerrarDia: Boolean get() =
        sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE, AppRole.SUPERVISOR) &&
        sessionManager.hasPermission(AppPermission.FUENTE_CERRAR_DIA)

    /** El formulario de movimiento se abre sólo si hay al menos un tipo permitido. */
    val puedeAbrirMovimiento: Boolean get() = tiposPermitidos().isNotEmpty()

    /**
     * Maps each form type to its getter. The when has no else, so a new TipoMovimientoForm entry
     * won't compile until it is mapped here.
     */
    fun puedeTipo(tipo: TipoMovimientoForm): Boolean = when (tipo) {
        TipoMovimientoForm.SALDO_INICIAL -> puedeSaldoInicial
        TipoMovimientoForm.INGRESO,
        TipoMovimientoForm.EGRESO,
        TipoMovimientoForm.TRANSFERENCIA -> puedeCrearMovimiento
        TipoMovimientoForm.AJUSTE_POSITIVO,
        TipoMovimientoForm.AJUSTE_NEGATIVO -> puedeAjustarMovimiento
    }

    /**
     * Keeps the enum declaration order. abrirFormMovimiento relies on it when INGRESO is not
     * allowed and it falls back to the first permitted type.
     */
    private fun tiposPermitidos(): List<TipoMovimientoForm> =
        TipoMovimientoForm.entries.filter(::puedeTipo)

    /**
     * Primera carga: se ejecuta una sola vez por instancia. Sin permiso de
     * ver sólo se marca `sinPermiso`.
     */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        cargar()
    }

    /** Búsqueda: sólo se guarda el texto; el filtrado se hace sobre la lista cargada. */
    fun updateBusqueda(texto: String) {
        _uiState.update { it.copy(busqueda = texto) }
    }

    fun limpiarBusqueda() {
        _uiState.update { it.copy(busqueda = "") }
    }

    /** Refresh explícito: no se relanza mientras ya hay una carga en curso. */
    fun refresh() {
        // cargar sets isLoading at once, so repeated refresh taps start just one load until it
        // finishes.
        if (!puedeVer || _uiState.value.isLoading) return
        cargar()
    }

    private fun cargar() {
        // Example: two refreshes make tickets 1 and 2. If ticket 1 answers after 2 started, its
        // success, error and final callbacks see the mismatch and do nothing.
        listaGeneracion++
        val mia = listaGeneracion
        // Clears the previous list error and raises the spinner before the request, not inside the
        // callbacks.
        _uiState.update { it.copy(isLoading = true, error = null) }
        // On success the list is replaced and the selection survives only if its id is still
        // present. For example, with fuente 7 selected and a new list of 3 and 5, the selection is
        // dropped, the panel closes and detalle and cierreDia are cleared. A kept selection
        // triggers a detail reload that keeps the visible detalle meanwhile.
        ejecutarOperacion(
            mostrarLoading = false,
            tag = "listarFuentes",
            onSuccess = { fuentes ->
                if (listaGeneracion != mia) return@ejecutarOperacion
                val seleccion = _uiState.value.selectedId
                // Si la seleccionada ya no está en la lista, se quita la selección.
                val conservar = seleccion != null && fuentes.any { it.id == seleccion }
                _uiState.update {
                    // When the selected fuente is gone, the panel closes and clears `detalle` and
                    // `cierreDia` together, so no stale panel data outlives its fuente. With no
                    // selection (nothing open, or a new fuente being created) the panel stays as it is.
                    it.copy(
                        items = fuentes, refrescando = false, isLoading = false, sinPermiso = false,
                        selectedId = if (conservar) seleccion else null,
                        panelMode = if (conservar || seleccion == null) it.panelMode else FuentePanelMode.NONE,
                        detalle = if (conservar) it.detalle else null,
                        cierreDia = if (conservar) it.cierreDia else null,
                    )
                }
                if (conservar && puedeVerDetalle) cargarDetalle(seleccion!!, conservarSiMismoId = true)
            },
            onError = { e ->
                if (listaGeneracion == mia) manejarErrorLista(e)
            },
            alFinalizar = {
                if (listaGeneracion == mia) _uiState.update { it.copy(isLoading = false, refrescando = false) }
            },
        ) { repository.listarActivas() }
    }

    /**
     * Error de la lista: el límite del plan abre el diálogo, un 403 marca
     * `sinPermiso`; en los demás casos queda el mensaje de la API o uno genérico.
     */
    private fun manejarErrorLista(e: BackendException) {
        // PLAN_LIMIT_EXCEEDED shows the dialog and still falls through to set the error text. A
        // 403 only flags sinPermiso and returns, leaving error untouched. In the other cases a
        // blank backend message gives the generic text.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        _uiState.update {
            it.copy(error = e.mensaje.ifBlank { "No se pudo cargar la lista de fuentes." })
        }
    }

    private fun avisar(mensaje: UiMessage) {
        // With no bus injected, the overlay message is dropped and nothing else happens.
        uiMessageBus?.emit(mensaje)
    }

    /**
     * Selección: abre el detalle de la fuente. Volver a elegir la misma fuente
     * con el detalle ya abierto no hace nada. Sin `VER_DETALLE` sólo se marca
     * la selección y no se pide el detalle.
     */
    fun seleccionar(id: Long) {
        val s = _uiState.value
        // Selection is frozen while a fuente form or a movement is being submitted.
        if (s.isSubmitting || s.isSubmittingMovimiento) return
        // Example: with fuente 4 open in DETALLE, tapping 4 again returns here. From HISTORIAL the
        // same tap goes on and switches back to DETALLE.
        if (s.selectedId == id && s.panelMode == FuentePanelMode.DETALLE) return
        _uiState.update {
            // cierreDia is cleared on each selection; detalle is left to cargarDetalle, which
            // decides whether to keep it.
            it.copy(selectedId = id, panelMode = FuentePanelMode.DETALLE, cierreDia = null)
        }
        // conservarSiMismoId compares with the previous selection, so reselecting the same fuente
        // keeps the loaded detalle on screen while it reloads.
        if (puedeVerDetalle) cargarDetalle(id, conservarSiMismoId = s.selectedId == id)
    }

    /** Cierra el panel salvo que haya un envío en curso. */
    fun cerrarPanel() {
        if (_uiState.value.isSubmitting || _uiState.value.isSubmittingMovimiento) return
        quitarDelPanel()
    }

    /**
     * Public close without the submit guard. Bumping detalleGeneracion makes any pending detail
     * response arrive to a closed panel and be ignored.
     */
    fun quitarDelPanel() {
        detalleGeneracion++
        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.NONE,
                selectedId = null,
                detalle = null,
                detalleError = null,
                submitError = null
            )
        }
    }

    /**
     * Reloads whatever the current panel shows; modes without a branch, such as CREAR and EDITAR,
     * are left alone.
     */
    fun refreshPanel() {
        val s = _uiState.value
        val id = s.selectedId ?: return

        when (s.panelMode) {
            FuentePanelMode.DETALLE -> {
                // Skipped while a detail load is already running, so repeated refreshes don't
                // stack requests.
                if (!s.isDetalleLoading && puedeVerDetalle) cargarDetalle(id, conservarSiMismoId = true)
            }
            FuentePanelMode.HISTORIAL_MOVIMIENTOS -> {
                // A running first-page load is not restarted; a next-page load in flight is voided
                // by the new ticket.
                if (!s.historial.isLoading) cargarHistorial()
            }
            FuentePanelMode.NUEVO_MOVIMIENTO -> {
                // The form relies on the detail's balance, so the detail reloads only while no
                // movement is being submitted.
                if (!s.isDetalleLoading && !s.isSubmittingMovimiento && puedeVerDetalle) {
                    cargarDetalle(id, conservarSiMismoId = true)
                }
            }
            FuentePanelMode.CIERRE_DIARIO -> {
                // While a closing is being submitted, neither the detail nor the last closing
                // reloads.
                if (!s.cierre.isSubmitting) {
                    if (!s.isDetalleLoading && puedeVerDetalle) cargarDetalle(id, conservarSiMismoId = true)
                    cargarUltimoCierre(id)
                }
            }
            else -> Unit
        }
    }

    private fun cargarDetalle(id: Long, conservarSiMismoId: Boolean) {
        // Example: selecting 3 and then 5 quickly gives the request for 3 ticket n and the request
        // for 5 ticket n+1, so the late answer for 3 is ignored.
        detalleGeneracion++
        val gen = detalleGeneracion
        // The old detalle is kept only when asked and only if it belongs to the same id. Otherwise
        // the panel clears, so data of another fuente never shows under this one.
        _uiState.update {
            it.copy(
                isDetalleLoading = true,
                detalleError = null,
                detalle = if (conservarSiMismoId && it.detalle?.id == id) it.detalle else null
            )
        }
        // The plan-limit dialog shows even for a superseded request. The error text, the loaded
        // fuente and the loading flag are written only while the ticket is current.
        ejecutarOperacion(
            false,
            operationId = "detalleFuente",
            accion = { repository.obtenerPorId(id) },
            alTerminar = { if (gen == detalleGeneracion) _uiState.update { it.copy(isDetalleLoading = false) } },
            onError = {
                    e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                if (gen == detalleGeneracion) {
                    _uiState.update {
                        // A null message and a blank message both give the generic text.
                        it.copy(detalleError = e.mensaje?.ifBlank { null } ?: "No se pudo cargar la fuente.")
                    }
                }
            },
            onSuccess = { fuente ->
                if (gen == detalleGeneracion) _uiState.update { it.copy(detalle = fuente) }
            }
        )
    }

    fun atras(): Boolean {
        val s = _uiState.value
        // During any submit, back is swallowed: the method returns true to say it was handled,
        // though nothing changes.
        if (s.isSubmitting || s.isSubmittingMovimiento || s.cierre.isSubmitting) return true

        // Sub-panels step back to the detail, the movement form returns to where it was opened
        // from, and the create panels close. DETALLE and NONE return false so the caller handles
        // back itself.
        return when (s.panelMode) {
            FuentePanelMode.HISTORIAL_MOVIMIENTOS,
            FuentePanelMode.CIERRE_DIARIO,
            FuentePanelMode.EDITAR -> {
                volverADetalle(); true
            }
            FuentePanelMode.NUEVO_MOVIMIENTO -> { volverDesdeFormMovimiento(); true }
            FuentePanelMode.CREAR,
            FuentePanelMode.CREAR_CAJA_FISICA -> { cerrarPanel(); true }
            else -> false
        }
    }

    fun volverADetalle() {
        val s = _uiState.value
        // Only the fuente-form submit blocks here; atras has already checked the other submits
        // before calling this.
        if (s.isSubmitting) return
        // Without a selection there is no detail to return to, so the panel closes.
        val id = s.selectedId ?: run { cerrarPanel(); return }

        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.DETALLE,
                submitError = null
            )
        }

        // The detail is fetched only when the loaded one is missing or belongs to another fuente.
        if ((s.detalle?.id != id) && puedeVerDetalle) {
            cargarDetalle(id, conservarSiMismoId = false)
        }
    }

    fun abrirCrear() {
        if (!puedeCrear) return
        val s = _uiState.value
        if (s.isSubmitting) return
        // A new create form gets a new idempotency key at its first save.
        crearKey = null
        // Voids any detail response still pending for the previous selection, whose detalle and
        // selectedId are cleared below.
        detalleGeneracion++
        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.CREAR,
                form = FuenteFormState(),
                edicionError = null,
                isLoadingEdicion = false,
                submitError = null,
                detalle = null,
                selectedId = null
            )
        }
    }

    /**
     * Only marks the target fuente; the detail is not loaded and detalle stays as it was.
     */
    fun abrirCrearCajaFisica(id: Long) {
        if (!puedeCrearCajaFisica) return
        val s = _uiState.value
        if (s.isSubmitting) return
        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.CREAR_CAJA_FISICA,
                selectedId = id
            )
        }
    }

    fun cajaFisicaCreada() {
        // Closes the panel first, then reloads the list so it reflects the change.
        quitarDelPanel()
        cargar()
    }

    fun abrirEditar(id: Long) {
        if (!puedeEditar) return
        if (_uiState.value.isSubmitting) return
        // The form starts empty with isLoadingEdicion set, and guardar refuses to run until the
        // fuente arrives.
        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.EDITAR,
                selectedId = id,
                form = FuenteFormState(),
                edicionError = null,
                isLoadingEdicion = true,
                submitError = null
            )
        }
        // Shares the detail ticket, so a pending cargarDetalle response is discarded and a later
        // cargarDetalle voids this load.
        detalleGeneracion++
        val gen = detalleGeneracion

        // Errors show a fixed connection message rather than the backend text; success fills the
        // form from the fetched fuente.
        ejecutarOperacion(
            false,
            operationId = "editarFuente",
            accion = { repository.obtenerPorId(id) },
            onError = { _ ->
                if (gen == detalleGeneracion) {
                    _uiState.update {
                        it.copy(
                            isLoadingEdicion = false,
                            edicionError = "No se pudo cargar la fuente. Revisa tu conexión e intenta nuevamente."
                        )
                    }
                }
            },
            onSuccess = { fuente ->
                if (gen == detalleGeneracion) {
                    _uiState.update {
                        it.copy(
                            isLoadingEdicion = false,
                            edicionError = null,
                            form = FuenteFormState.fromResponse(fuente)
                        )
                    }
                }
            }
        )
    }

    fun reintentarEdicion() {
        // Retries by reopening the edit form, which checks permission and submit state again.
        val id = _uiState.value.selectedId ?: return
        abrirEditar(id)
    }

    fun updateForm(transform: (FuenteFormState) -> FuenteFormState) {
        // Any edit clears the previous submit error.
        _uiState.update { it.copy(form = transform(it.form), submitError = null) }
    }

    fun guardar() {
        val s = _uiState.value
        // Also blocked while the edit data is loading or has failed to load, so a blank or stale
        // form is never sent.
        if (s.isSubmitting || s.isLoadingEdicion || s.edicionError != null) return

        val esEdicion = s.panelMode == FuentePanelMode.EDITAR
        // Edit and create use separate validations. The validated form is stored next so its field
        // errors show even when nothing is sent.
        val validado = if (esEdicion) s.form.validarEdicion() else s.form.validar()

        _uiState.update { it.copy(form = validado) }
        if (!validado.esValido) return

        if (esEdicion) {
            // An edit without a selection returns silently.
            val id = s.selectedId ?: return
            guardarEditar(id, validado)
        } else {
            guardarCrear(validado)
        }
    }

    private fun guardarCrear(form: FuenteFormState) {
        if (!puedeCrear) return

        // Without a tipoFuente nothing is sent, even if validation passed.
        val tipo = form.tipoFuente ?: return

        // The key is created once per form and reused on retries, so a failed attempt followed by
        // another tap sends the same key.
        val key = crearKey ?: Uuid.random().toString().also { crearKey = it }

        // Text fields are trimmed and a blank description goes as null. The commission is sent
        // only for BANCO with aplicaComisionPos on, where "2." becomes 2; any other case sends
        // null.
        val request = CrearFuenteDineroRequest(
            codigo = form.codigo.trim(),
            nombre = form.nombre.trim(),
            tipoFuente = tipo.name,
            permiteIngresos = form.permiteIngresos,
            permiteEgresos = form.permiteEgresos,
            descripcion = form.descripcion.trim().ifBlank { null },
            porcentajeComision = if (tipo == TipoFuente.BANCO && form.aplicaComisionPos)
                form.porcentajeComision.aComision() else null
        )

        // isSubmitting is raised here and cleared again by both the success callback and the final
        // callback.
        _uiState.update { it.copy(isSubmitting = true, submitError = null) }

        // On success the key is reset and the panel switches to the detail of the returned id with
        // a fresh form. The overlay confirms, the detail loads when allowed and the list reloads.
        // Errors go to errorAlGuardar.
        ejecutarOperacion(
            onLoading = true,
            nombreOperacion = "crearFuente",
            operacion = { repository.crearFuente(key, request) },
            onExito = { id ->
                crearKey = null
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        panelMode = FuentePanelMode.DETALLE,
                        selectedId = id,
                        form = FuenteFormState()
                    )
                }
                avisar(OverlayMessages.fuenteCreada())
                // Abrir el detalle recién creado y refrescar la lista.
                if (puedeVerDetalle) cargarDetalle(id, conservarSiMismoId = false)
                cargar()
            },
            onError = { e -> errorAlGuardar(e, "No se pudo crear la fuente.") },
            onFinalizacion = { _uiState.update { it.copy(isSubmitting = false) } }
        )
    }

    private fun guardarEditar(id: Long, form: FuenteFormState) {
        if (!puedeEditar) return

        // The update request carries no codigo or type. A BANCO fuente sends its commission with
        // no aplicaComisionPos check.
        val request = ActualizarFuenteDineroRequest(
            nombre = form.nombre.trim(),
            permiteIngresos = form.permiteIngresos,
            permiteEgresos = form.permiteEgresos,
            descripcion = form.descripcion.trim().ifBlank { null },
            porcentajeComision = if (form.tipoFuente == TipoFuente.BANCO)
                form.porcentajeComision.aComision() else null
        )

        _uiState.update { it.copy(isSubmitting = true, submitError = null) }

        // After success the panel returns to DETALLE. The detail reloads only if the same fuente
        // is still selected and detail is allowed, and the list always reloads.
        ejecutarOperacion(
            onLoading = true,
            nombreOperacion = "actualizarFuente",
            operacion = { repository.actualizarFuente(id, request) },
            onExito = {
                _uiState.update {
                    it.copy(isSubmitting = false, panelMode = FuentePanelMode.DETALLE)
                }
                avisar(OverlayMessages.fuenteActualizada())
                val selected = _uiState.value.selectedId
                if (selected == id && puedeVerDetalle) cargarDetalle(id, conservarSiMismoId = true)
                cargar()
            },
            onError = { e -> errorAlGuardar(e, "No se pudo actualizar la fuente.") },
            onFinalizacion = { _uiState.update { it.copy(isSubmitting = false) } }
        )
    }

    private fun errorAlGuardar(e: BackendException, porDefecto: String) {
        // The plan dialog does not replace the message; the text still goes to submitError and to
        // the overlay.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        }
        val mensaje = e.mensaje.ifBlank { porDefecto }
        // Clearing isSubmitting lets the form be sent again; for a create, crearKey is still set
        // and is reused.
        _uiState.update { it.copy(isSubmitting = false, submitError = mensaje) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }

    fun pedirDesactivar(id: Long) {
        // Only one state change runs at a time: cambiandoEstadoId locks all fuentes, not just this
        // one.
        if (!puedeCambiarEstado || _uiState.value.cambiandoEstadoId != null) return
        // El nombre se toma de la lista o, si no está ahí, del detalle abierto.
        val nombre = _uiState.value.items.firstOrNull { it.id == id }?.nombre
            ?: _uiState.value.detalle?.takeIf { it.id == id }?.nombre
        // Una fuente de tipo banco, activa, lleva su cuenta bancaria: el diálogo lo advierte.
        val tipo = _uiState.value.items.firstOrNull { it.id == id }?.let { if (it.activa) it.tipoFuente else null }
            ?: _uiState.value.detalle?.takeIf { it.id == id && it.activa != false }?.tipoFuente
        // Example: a BANCO fuente that is active in the list gives esBancariaActiva true. If the
        // list has the fuente but it is inactive, the lookup falls through to the detail, which
        // must also not be inactive. A missing name shows as an empty string.
        _uiState.update {
            it.copy(confirmarDesactivar = ConfirmarDesactivarState(id, nombre ?: "", esBancariaActiva = TipoFuente.from(tipo) == TipoFuente.BANCO))
        }
    }

    fun cerrarDesactivar() {
        // The dialog can't be dismissed while the request runs, so the request's result can still
        // be shown in it.
        if (_uiState.value.cambiandoEstadoId != null) return
        _uiState.update { it.copy(confirmarDesactivar = null) }
    }

    fun confirmarDesactivar() {
        // Uses the id stored in the dialog, not the current selection.
        val dialog = _uiState.value.confirmarDesactivar ?: return
        cambiarEstado(dialog.id, false)
    }

    fun activar(id: Long) {
        if (!puedeCambiarEstado || _uiState.value.cambiandoEstadoId != null) return
        cambiarEstado(id, true)
    }

    private fun cambiarEstado(id: Long, activar: Boolean) {
        // Checked again because confirmarDesactivar reaches here without the guard that activar
        // and pedirDesactivar apply.
        if (!puedeCambiarEstado || _uiState.value.cambiandoEstadoId != null) return
        // Takes the lock and wipes the previous dialog error before the request.
        _uiState.update {
            it.copy(
                cambiandoEstadoId = id,
                confirmarDesactivar = it.confirmarDesactivar?.copy(errorMessage = null)
            )
        }
        // Success releases the lock, closes the dialog and reloads the list. On error the dialog
        // stays open with the message. The final and rejected callbacks both release the lock, so
        // a refused call also frees it.
        ejecutarOperacion(
            true,
            operacion = if (activar) "activarFuente" else "desactivarFuente",
            onSuccess = {
                _uiState.update { it.copy(cambiandoEstadoId = null, confirmarDesactivar = null) }
                avisar(if (activar) OverlayMessages.fuenteActivada() else OverlayMessages.fuenteDesactivada())
                cargar()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                val mensaje = e.mensaje.ifBlank { "No se pudo actualizar la fuente." }
                // El diálogo de confirmación sigue abierto y muestra el error.
                _uiState.update {
                    it.copy(
                        cambiandoEstadoId = null,
                        confirmarDesactivar = it.confirmarDesactivar?.copy(errorMessage = mensaje)
                    )
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFinally = {
                _uiState.update { it.copy(cambiandoEstadoId = null) }
            },
            onRechazada = { _uiState.update { it.copy(cambiandoEstadoId = null) } },
            block = {
                if (activar) repository.activar(id) else repository.desactivar(id)
            }
        )
    }

    fun abrirHistorial() {
        val s = _uiState.value
        // Needs a selection, the movement-view permission and no movement being submitted.
        if (s.selectedId == null || !puedeVerMovimiento || s.isSubmittingMovimiento) return
        // The history opens on today's range, taken from the injected clock.
        val (desde, hasta) = RangoFecha.HOY.fechas(ahora().date)
        // A fresh history state drops the old pages, range and errors but keeps the applied origin
        // filter.
        _uiState.update {
            it.copy(
                panelMode = FuentePanelMode.HISTORIAL_MOVIMIENTOS,
                historial = HistorialMovimientosState(
                    desde = desde,
                    hasta = hasta,
                    origenes = it.historial.origenes
                )
            )
        }
        cargarHistorial()
    }

    fun elegirRango(rango: RangoFecha) {
        // Preset ranges skip the 366-day check that custom ranges go through.
        val (desde, hasta) = rango.fechas(ahora().date)
        _uiState.update {
            it.copy(historial = it.historial.copy(rango = rango, desde = desde, hasta = hasta))
        }
        cargarHistorial()
    }

    fun elegirDesde(fecha: LocalDate) {
        val h = _uiState.value.historial
        // Dates are stored as ISO strings. If hasta lies before the new desde, it moves up: with
        // hasta on day 10, picking day 12 as desde sets both to day 12.
        val hasta = LocalDate.parse(h.hasta).let { if (it < fecha) fecha else it }
        aplicarRangoPersonalizado(fecha, hasta)
    }

    fun elegirHasta(fecha: LocalDate) {
        val h = _uiState.value.historial
        // Mirror case: a desde after the new hasta moves down to it.
        val desde = LocalDate.parse(h.desde).let { if (it > fecha) fecha else it }
        aplicarRangoPersonalizado(desde, fecha)
    }

    private fun aplicarRangoPersonalizado(desde: LocalDate, hasta: LocalDate) {
        // daysUntil counts whole days, so a span of exactly 366 passes, while 367 is refused and
        // leaves the range and the list unchanged.
        if (desde.daysUntil(hasta) > 366) {
            _uiState.update {
                it.copy(historial = it.historial.copy(error = "El rango no puede superar 366 d\u00edas."))
            }
            return
        }
        // rango becomes null because a hand-picked span no longer matches a preset.
        _uiState.update {
            it.copy(
                historial = it.historial.copy(
                    rango = null,
                    desde = desde.toString(),
                    hasta = hasta.toString()
                )
            )
        }
        cargarHistorial()
    }

    private fun cargarHistorial() {
        val id = _uiState.value.selectedId ?: return
        // Snapshot taken before the update. The request uses its desde, hasta and origenes, so
        // callers must store new values before calling.
        val h = _uiState.value.historial
        // Bumping the ticket also voids any next-page load in flight.
        historialGeneracion++
        val ticket = historialGeneracion
        _uiState.update {
            // isLoadingMore is cleared here because the voided next-page load will not clear it
            // itself.
            it.copy(historial = it.historial.copy(isLoading = true, isLoadingMore = false, error = null))
        }
        // On error the plan dialog shows regardless of ticket, and a current ticket empties the
        // list and sets cargado false, which blocks next-page loads. Success replaces the list
        // with page 0.
        ejecutarOperacion(
            usarCargaGlobal = false,
            nombreOperacion = "historialFuente",
            onFinish = { if (ticket == historialGeneracion) _uiState.update { it.copy(historial = it.historial.copy(isLoading = false)) } },
            block = {
                movimientoRepository.listarPorFuente(id, h.desde, h.hasta, h.origenes.aValoresBackend(), page = 0, size = TAMANO_HISTORIAL)
            },
            onError = { error ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(error)
                }
                if (ticket == historialGeneracion) {
                    _uiState.update {
                        it.copy(
                            historial = it.historial.copy(
                                movimientos = emptyList(),
                                totalElements = 0L,
                                isLast = true,
                                cargado = false,
                                error = error.mensaje.ifBlank { "No se pudo cargar el historial" },
                            ),
                        )
                    }
                }
            },
            onSuccess = { pagina ->
                if (ticket != historialGeneracion) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        historial = it.historial.copy(
                            movimientos = pagina.content,
                            page = pagina.number,
                            totalElements = pagina.totalElements,
                            isLast = pagina.last,
                            cargado = true,
                            error = null,
                        ),
                    )
                }
            },
        )
    }

    fun reintentarHistorial() = cargarHistorial()

    fun cargarSiguientePaginaHistorial() {
        val id = _uiState.value.selectedId ?: return
        val h = _uiState.value.historial
        // Nothing to do while a load runs, after the last page, or before a first page has
        // succeeded.
        if (h.isLoading || h.isLoadingMore || h.isLast || !h.cargado) return
        // Reads the ticket without bumping it, so a cargarHistorial started meanwhile makes this
        // page's result be dropped.
        val ticket = historialGeneracion
        _uiState.update { it.copy(historial = it.historial.copy(isLoadingMore = true)) }
        // Example: page 0 held 20 movements, so this asks for page 1 and, if still current, the
        // list grows to 40. A failure only sets the error and keeps the loaded pages.
        ejecutarOperacion(
            usarCargaGlobal = false,
            nombreOperacion = "historialFuenteSiguiente",
            onFinish = { if (ticket == historialGeneracion) _uiState.update { it.copy(historial = it.historial.copy(isLoadingMore = false)) } },
            block = {
                movimientoRepository.listarPorFuente(
                    id, h.desde, h.hasta, h.origenes.aValoresBackend(), page = h.page + 1, size = TAMANO_HISTORIAL,
                )
            },
            onError = { error ->
                if (ticket == historialGeneracion) {
                    _uiState.update { it.copy(historial = it.historial.copy(error = error.mensaje)) }
                }
            },
            onSuccess = { pagina ->
                if (ticket != historialGeneracion) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        historial = it.historial.copy(
                            movimientos = h.movimientos + pagina.content,
                            page = pagina.number,
                            totalElements = pagina.totalElements,
                            isLast = pagina.last,
                        ),
                    )
                }
            },
        )
    }

    fun abrirFiltroHistorial() {
        // The draft starts as a copy of the applied origins, so closing without applying discards
        // the edits.
        _uiState.update {
            it.copy(
                historial = it.historial.copy(
                    filtroDialogoAbierto = true,
                    filtroDraft = it.historial.origenes,
                ),
            )
        }
    }

    fun cerrarFiltroHistorial() {
        _uiState.update { it.copy(historial = it.historial.copy(filtroDialogoAbierto = false)) }
    }

    fun toggleOrigenDraft(origen: OrigenFiltro) {
        _uiState.update { estado ->
            val draft = estado.historial.filtroDraft
            // Toggle: with draft {A}, toggling A gives {} and toggling B gives {A, B}.
            val nuevo = if (origen in draft) draft - origen else draft + origen
            estado.copy(historial = estado.historial.copy(filtroDraft = nuevo))
        }
    }

    fun aplicarFiltroHistorial() {
        // The draft becomes the applied filter and the first page reloads.
        _uiState.update { it.copy(historial = it.historial.copy(filtroDialogoAbierto = false, origenes = it.historial.filtroDraft)) }
        cargarHistorial()
    }

    fun limpiarFiltroHistorialDesdeDialog() {
        // Clears both the draft and the applied filter, then reloads.
        _uiState.update { it.copy(historial = it.historial.copy(filtroDialogoAbierto = false, origenes = emptySet(), filtroDraft = emptySet())) }
        cargarHistorial()
    }

    /** Quita un origen del filtro aplicado. */
    fun quitarOrigenFiltro(origen: OrigenFiltro) {
        // Only the applied set changes; the draft is refreshed from it the next time the dialog
        // opens.
        _uiState.update { it.copy(historial = it.historial.copy(origenes = it.historial.origenes - origen)) }
        cargarHistorial()
    }

    /** Quita el filtro de orígenes del historial y lo recarga. */
    fun limpiarFiltroHistorial() {
        _uiState.update { it.copy(historial = it.historial.copy(origenes = emptySet())) }
        cargarHistorial()
    }

    /** Exporta el estado de cuenta de la fuente seleccionada y lo entrega al efecto de guardado. */
    fun exportarHistorial(formato: ExportFormato) {
        val id = _uiState.value.selectedId ?: return
        val h = _uiState.value.historial
        // A second export waits until the first is delivered or its failure is reported.
        if (h.isExportando) return
        if (!puedeVerMovimiento) return
        // Clears the old notice and raises the export flag.
        _uiState.update { it.copy(historial = it.historial.copy(isExportando = true, aviso = null)) }
        // Set only after the file is handed to the channel. onFinish then leaves isExportando on,
        // and archivoGuardado turns it off once the platform saves the file or fails.
        var entregado = false
        // The file name gets a yyyyMMdd_HHmmss stamp. The month is ordinal + 1 because ordinals
        // start at 0, and d2 pads, so 9:05:03 gives 090503. Errors store an AvisoArchivo.Error
        // with the backend text or a default.
        ejecutarOperacion(
            isLoading = false,
            tag = "exportarEstadoCuentaFuente",
            block = { movimientoRepository.exportarEstadoCuenta(id, formato.name, h.desde, h.hasta) },
            onSuccess = { bytes ->
                fun d2(n: Int) = n.toString().padStart(2, '0')
                val t = ahora()
                val stamp = "${t.year}${d2(t.month.ordinal + 1)}${d2(t.day)}_" +
                    "${d2(t.hour)}${d2(t.minute)}${d2(t.second)}"
                val ext = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                exportaciones.send(
                    ArchivoEstadoCuenta(
                        contenido = bytes,
                        nombre = "export_estado_cuenta_fuente_$stamp.$ext",
                        formato = formato,
                    ),
                )
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                _uiState.update {
                    val msg = e.mensaje.ifBlank { "No se pudo exportar el estado de cuenta" }
                    it.copy(historial = it.historial.copy(aviso = AvisoArchivo.Error(msg)))
                }
            },
            onFinish = { if (!entregado) _uiState.update { it.copy(historial = it.historial.copy(isExportando = false)) } },
        )
    }

    /** Aviso posterior a guardar el archivo (o al fallar) en la plataforma. */
    fun archivoGuardado(nombre: String?, error: String? = null) {
        // An error wins over a name; with neither, the notice is cleared.
        val aviso = when {
            error != null -> AvisoArchivo.Error(error)
            nombre != null -> AvisoArchivo.Listo(nombre)
            else -> null
        }
        // Ends the export flag raised by exportarHistorial.
        _uiState.update { it.copy(historial = it.historial.copy(isExportando = false, aviso = aviso)) }
    }

    fun cerrarAvisoExportacion() =
        _uiState.update { it.copy(historial = it.historial.copy(aviso = null)) }

    fun abrirFormMovimiento() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        if (s.isSubmittingMovimiento) return
        val tipos = tiposPermitidos()
        // INGRESO is the default when allowed. Otherwise the first permitted type is used, and
        // with none the form does not open.
        val tipo =
            when {
                TipoMovimientoForm.INGRESO in tipos -> TipoMovimientoForm.INGRESO
                else -> tipos.firstOrNull() ?: return
            }
        // A new form gets a new idempotency key.
        movimientoKey = null
        _uiState.update {
            // Remembers HISTORIAL when the form was opened from it; any other origin returns to
            // DETALLE.
            it.copy(
                panelMode = FuentePanelMode.NUEVO_MOVIMIENTO,
                panelAnteriorMovimiento =
                    when (it.panelMode) {
                        FuentePanelMode.HISTORIAL_MOVIMIENTOS ->
                            FuentePanelMode.HISTORIAL_MOVIMIENTOS
                        else -> FuentePanelMode.DETALLE
                    },
                movimientoForm = MovimientoFormState(tipo = tipo),
                movimientoError = null
            )
        }
        // registrarMovimiento needs the detail for its balance check, so the detail loads when the
        // one shown is missing or belongs to another fuente.
        if (s.detalle?.id != id && puedeVerDetalle) cargarDetalle(id, conservarSiMismoId = false)
    }

    fun updateMovimientoForm(transform: (MovimientoFormState) -> MovimientoFormState) {
        _uiState.update { it.copy(movimientoForm = transform(it.movimientoForm), movimientoError = null) }
    }

    fun volverDesdeFormMovimiento() {
        val s = _uiState.value
        if (s.isSubmittingMovimiento) return
        // The form is discarded, not kept for later.
        _uiState.update { it.copy(movimientoForm = MovimientoFormState(), movimientoError = null) }
        // Returning to the history reopens it through abrirHistorial, which resets the range to
        // today.
        if (s.panelAnteriorMovimiento == FuentePanelMode.HISTORIAL_MOVIMIENTOS && puedeVerMovimiento) {
            abrirHistorial()
        } else {
            volverADetalle()
        }
    }

    /**
     * Balance in cents of the shown detail, or null when no detail is loaded for the selected
     * fuente.
     */
    private fun saldoCentavos(): Long? =
        _uiState.value.detalle
            ?.takeIf { it.id == _uiState.value.selectedId }
            ?.saldoActual
            ?.aCentavos()

    fun registrarMovimiento() {
        val s = _uiState.value
        // Waits for a running detail load, since the balance check depends on it.
        if (s.isSubmittingMovimiento || s.isDetalleLoading) return
        val id = s.selectedId ?: return
        val form = s.movimientoForm.validar()
        _uiState.update { it.copy(movimientoForm = form) }
        // Permission for the chosen type is checked again here.
        if (!form.esValido || !puedeTipo(form.tipo)) return
        val centavos = form.montoCents ?: return
        // Types that reduce the balance may not exceed it, and an unknown balance counts as 0.
        // Example: with a balance of 1000 cents, a reducing movement of 1500 returns without
        // sending.
        if (form.tipo.reduceSaldo && centavos > (saldoCentavos() ?: 0L)) return

        val descripcion = form.descripcion.trim()
        val clientId = movimientoKey ?: Uuid.random().toString().also { movimientoKey = it }
        // The amount is sent as a Decimal converted from the validated cents.
        val monto = centavosADecimal(centavos)

        _uiState.update { it.copy(isSubmittingMovimiento = true, movimientoError = null) }
        // Success resets the key and the form, goes to DETALLE even when opened from the history,
        // and reloads the detail (when allowed) and the list. On error the form stays with the
        // message, so a retry sends the same key.
        ejecutarOperacion(
            true,
            accion = "registrarMovimiento",
            onSuccess = {
                movimientoKey = null
                _uiState.update {
                    it.copy(
                        movimientoForm = MovimientoFormState(),
                        panelMode = FuentePanelMode.DETALLE,
                        isSubmittingMovimiento = false
                    )
                }
                avisar(OverlayMessages.movimientoRegistrado())
                if (puedeVerDetalle) cargarDetalle(id, conservarSiMismoId = true)
                cargar()
            },
            onBackendError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }

                val mensaje = e.mensaje.ifBlank { "No se pudo registrar el movimiento" }

                _uiState.update { it.copy(isSubmittingMovimiento = false, movimientoError = mensaje) }

                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFinally = { _uiState.update { it.copy(isSubmittingMovimiento = false) } }
        ) {
            // RegistrarMovimientoAccion builds and sends the request, invoked at once with this
            // view model.
            RegistrarMovimientoAccion(form, this, clientId, id, monto, descripcion)()
        }
    }

    fun pedirAnular(movimientoId: Long) {
        // Only one reversal dialog at a time.
        if (!puedeRevertirMovimiento || _uiState.value.anular != null) return
        anularKey = null
        _uiState.update { it.copy(anular = AnularMovimientoState(movimientoId = movimientoId)) }
    }

    fun updateMotivoAnular(motivo: String) {
        // Nothing happens without an open dialog. The positional copy keeps movimientoId and
        // isSubmitting, cuts the motive to 255 characters and passes null for the third and fifth
        // values.
        _uiState.update { state ->
            val anular = state.anular
            state.copy(
                anular =
                    anular?.copy(
                        anular.movimientoId,
                        motivo.take(255),
                        null,
                        anular.isSubmitting,
                        null
                    )
            )
        }
    }

    fun cerrarAnular() {
        // The dialog can't be closed while the reversal runs.
        if (_uiState.value.anular?.isSubmitting == true) return
        _uiState.update { it.copy(anular = null) }
    }

    /** Anula el movimiento del diálogo con el motivo indicado. */
    @OptIn(ExperimentalUuidApi::class)
    fun confirmarAnular() {
        val anular = _uiState.value.anular ?: return
        if (anular.isSubmitting || !puedeRevertirMovimiento) return
        val fuenteId = _uiState.value.selectedId ?: return
        val motivo = anular.motivo.trim()
        // A blank motive only flags the field; no request goes out.
        if (motivo.isBlank()) {
            _uiState.update { it.copy(anular = anular.copy(motivoError = "El motivo es obligatorio")) }
            return
        }
        // The type is looked up in the loaded history pages. When the movement is not there, the
        // type is null and the plain reversal endpoint is used.
        val movimiento = _uiState.value.historial.movimientos
            .firstOrNull { it.id == anular.movimientoId }
        val esTransferenciaSalida =
            TipoMovimiento.from(movimiento?.tipoMovimiento) == TipoMovimiento.TRANSFERENCIA_SALIDA
        // La misma clave de idempotencia se reutiliza en los reintentos hasta que la anulación tenga éxito.
        val key = anularKey ?: Uuid.random().toString().also { anularKey = it }
        val request = RevertirMovimientoRequest(
            movimientoOriginalId = anular.movimientoId,
            descripcion = motivo,
        )
        _uiState.update { it.copy(anular = anular.copy(isSubmitting = true, error = null)) }

        // Success resets the key, closes the dialog and reloads the detail (when allowed), the
        // history and the list. On error, or when another operation is running, the dialog stays
        // open with a message and submitting off.
        ejecutarOperacion(
            true,
            operacion = "anularMovimiento",
            onExito = {
                anularKey = null
                _uiState.update { it.copy(anular = null) }
                avisar(OverlayMessages.movimientoAnulado())
                if (puedeVerDetalle) cargarDetalle(fuenteId, true)
                cargarHistorial()
                cargar()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "No se pudo anular el movimiento" }
                _uiState.update { it.copy(anular = it.anular?.copy(isSubmitting = false, error = mensaje)) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onOperacionEnCurso = {
                _uiState.update {
                    it.copy(anular = it.anular?.copy(isSubmitting = false, error = "Hay otra operación en curso"))
                }
            },
        ) {
            if (esTransferenciaSalida) {
                movimientoRepository.revertirTransferencia(key, request)
            } else {
                movimientoRepository.revertirMovimiento(key, request)
            }
        }
    }

    /** Abre el panel de cierre diario para la fuente seleccionada. */
    fun abrirCierreDiario() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        if (!puedeCerrarDia || s.isSubmittingMovimiento) return
        _uiState.update {
            // Each opening starts from a fresh closing state.
            it.copy(panelMode = FuentePanelMode.CIERRE_DIARIO, cierre = CierreDiarioState())
        }
        if ((s.detalle?.id != id) && puedeVerDetalle) cargarDetalle(id, false)
        cargarUltimoCierre(id)
    }

    private fun cargarUltimoCierre(fuenteId: Long) {
        // Pre-increment: opening twice quickly makes tickets 1 and 2, and the answer for 1 is
        // ignored.
        val generacion = ++cierreGeneracion
        _uiState.update { it.copy(cierre = it.cierre.copy(isLoading = true)) }
        // On success the last closing is stored, on failure the error text, and the final callback
        // drops the loading flag; each of these writes happens only for the current ticket.
        ejecutarOperacion(
            false,
            operacion = "ultimoCierreFuente",
            onExito = { cierre ->
                if (generacion == cierreGeneracion) {
                    _uiState.update {
                        it.copy(cierre = it.cierre.copy(isLoading = false, ultimoCierre = cierre))
                    }
                }
            },
            onError = { e ->
                if (generacion == cierreGeneracion) {
                    val mensaje = e.mensaje.ifBlank { "No se pudo cargar el último cierre" }
                    _uiState.update { it.copy(cierre = it.cierre.copy(isLoading = false, error = mensaje)) }
                }
            },
            onOperacionTerminada = {
                if (generacion == cierreGeneracion) {
                    _uiState.update { it.copy(cierre = it.cierre.copy(isLoading = false)) }
                }
            },
        ) {
            movimientoRepository.obtenerUltimoCierre(fuenteId)
        }
    }

    /** Fecha actual según el reloj recibido. */
    fun hoy(): LocalDate = ahora().date

    /** Pide confirmar el cierre si la fuente aún no se cerró hoy. */
    fun pedirConfirmarCierre() {
        val cierre = _uiState.value.cierre
        // fechaCierre is compared as text with today's ISO date, so if a closing was already made
        // today the dialog does not open.
        if (cierre.isSubmitting || cierre.ultimoCierre?.fechaCierre == hoy().toString()) return
        // Each confirmation dialog gets a new key.
        cierreKey = null
        _uiState.update { it.copy(cierre = it.cierre.copy(confirmar = true, error = null)) }
    }

    fun cerrarConfirmarCierre() {
        if (_uiState.value.cierre.isSubmitting) return
        _uiState.update {
            it.copy(cierre = it.cierre.copy(confirmar = false, error = null))
        }
    }

    fun ejecutarCierreDiario() {
        val s = _uiState.value
        if (s.cierre.isSubmitting || !puedeCerrarDia) return
        val fuenteId = s.selectedId ?: return
        // Retries from the same dialog reuse the key.
        val key = cierreKey ?: Uuid.random().toString().also { cierreKey = it }
        // The date is taken at submit time from the injected clock.
        val fecha = hoy().toString()

        _uiState.update { it.copy(cierre = it.cierre.copy(isSubmitting = true, error = null)) }

        // Success resets the key, returns to DETALLE with a closing state rebuilt from the
        // response, and reloads the detail when allowed but not the list. On error the message
        // stays in the closing state and is also sent to the overlay.
        ejecutarOperacion(
            mostrarCarga = true,
            operacion = "cierreDiarioFuente",
            onSuccess = { c: CierreFuenteDiarioResponse ->
                cierreKey = null
                _uiState.update {
                    it.copy(
                        panelMode = FuentePanelMode.DETALLE,
                        cierre = CierreDiarioState(c),
                    )
                }
                avisar(OverlayMessages.cierreDiarioEjecutado())
                if (puedeVerDetalle) {
                    cargarDetalle(fuenteId, true)
                }
            },
            onError = { e: BackendException ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                val mensaje = e.mensaje.ifBlank { "No se pudo ejecutar el cierre" }
                _uiState.update {
                    it.copy(cierre = it.cierre.copy(isSubmitting = false, error = mensaje))
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFinally = {
                _uiState.update { it.copy(cierre = it.cierre.copy(isSubmitting = false)) }
            },
        ) {
            movimientoRepository.ejecutarCierreDiario(key, CierreDiarioRequest(fuenteId, fecha))
        }
    }
}
