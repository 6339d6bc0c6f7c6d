/*
 * Runs the loan screen: a paginated, filterable list with summary figures and export, a side panel
 * that shows one loan's detail and hosts the create, edit and payment forms, and confirmation
 * dialogs for voiding a payment, voiding a loan and toggling the uncollectible state. All screen
 * state lives in one PrestamosUiState inside a MutableStateFlow, and each action replaces it with
 * an updated copy. Remote calls go through the base class's ejecutarOperacion, and its callbacks
 * write results back into that state. Generation counters let only the newest list, detail or
 * summary request write its result. Creating a loan and registering a payment take two steps,
 * validate and confirm and then send, and each send carries a sync UUID that is kept across failed
 * attempts.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.empleados.domain.EmpleadoRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.ActualizarPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoPersonaRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.RegistrarAbonoPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoAbonoResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.EstadoPagoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.VistaRapidaPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.esConsumidorFinal
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.toContraparte
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime

/**
 * Holds every screen action as a method that updates one shared state. The three nullable
 * collaborators are optional: without preferencias the page size falls back to the list default
 * and is never saved, without uiMessageBus avisar does nothing, and without sonido no feedback
 * sounds play. ahora is read whenever a business date or time is needed: the default list day, the
 * default dates of new forms and the timestamp in export file names.
 */
class PrestamosViewModel(
    private val repository: PrestamoRepository,
    private val fuenteDineroRepository: FuenteDineroRepository,
    private val clienteRepository: ClienteRepository,
    private val empleadoRepository: EmpleadoRepository,
    private val usuarioRepository: UsuarioRepository,
    private val sessionManager: SessionManager,
    private val preferencias: PreferenciasListado? = null,
    private val uiMessageBus: UiMessageBus? = null,
    private val sonido: FeedbackSoundPlayer? = null,
    /**
     * Fecha/hora "hoy" del negocio.
     */
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {
    /**
     * The initial page size comes from the saved preference, or from
     * ListadoPaginado.PRESTAMOS.porDefecto when there are no preferences or no saved value. hoy is
     * read once, when the view model is built.
     */
    private val _uiState = MutableStateFlow(
        PrestamosUiState(
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.PRESTAMOS)
                ?: ListadoPaginado.PRESTAMOS.porDefecto,
            // Por defecto la lista muestra los préstamos del día de hoy.
            hoy = ahora().date,
        ),
    )

    /**
     * Read-only view of the state. Every mutation goes through _uiState.update, so each change is
     * a whole copy of the state.
     */
    val uiState: StateFlow<PrestamosUiState> = _uiState.asStateFlow()

    /**
     * Buffered so that exportar's send usually does not wait for a collector. receiveAsFlow hands
     * each file to only one collector, so a file is consumed once.
     */
    private val exportaciones = Channel<ArchivoPrestamos>(Channel.BUFFERED)

    val archivoExportado: Flow<ArchivoPrestamos> = exportaciones.receiveAsFlow()

    /**
     * Set before the permission check, so a denied user is marked once and later calls do nothing.
     */
    private var cargaInicialEjecutada = false

    /**
     * Incremented by every list request. A response writes to the state only if this value has not
     * changed since that request started, so the newest request wins.
     */
    private var listaGeneracion = 0

    /**
     * Also incremented by cerrarPanel and mostrarDetalleActualizado, so a detail load still in
     * flight at that moment can no longer overwrite the panel.
     */
    private var detalleGeneracion = 0

    /**
     * Guards the summary figures in the same way listaGeneracion guards the list.
     */
    private var kpisGeneracion = 0

    /**
     * Stays null until the first send of a new loan. A failed send keeps the value, so a retry
     * sends the same uuidSync. It is cleared on success and whenever the create form is opened.
     */
    private var uuidSyncPrestamo: String? = null

    /**
     * Same lifecycle as uuidSyncPrestamo, but for payments. It is cleared by abrirRegistrarAbono
     * and by a successful confirmarAbono.
     */
    private var uuidSyncAbono: String? = null

    // ─── Permisos (vista/acción granular) ─────────────────────────────────────
    val puedeVer: Boolean get() = sessionManager.hasAnyRoleAndPermission(
        arrayOf(AppRole.ADMIN, AppRole.GERENTE), arrayOf(AppPermission.PRESTAMOS_VER),
    )

    /**
     * Like the other permission getters, this asks sessionManager on every read, so it follows the
     * current session rather than a cached value.
     */
    val puedeCrear: Boolean get() = sessionManager.hasPermission(AppPermission.PRESTAMOS_CREAR)

    val puedeEditar: Boolean get() = sessionManager.hasAnyRoleAndPermission(
        arrayOf(AppRole.ADMIN), arrayOf(AppPermission.PRESTAMOS_EDITAR),
    )

    val puedeAbonar: Boolean get() = sessionManager.hasPermission(AppPermission.PRESTAMOS_ABONAR)

    val puedeAnular: Boolean get() = sessionManager.hasAnyRoleAndPermission(
        arrayOf(AppRole.ADMIN), arrayOf(AppPermission.PRESTAMOS_ELIMINAR),
    )

    /**
     * Export is allowed to anyone who can view the list.
     */
    val puedeExportar: Boolean get() = puedeVer

    private fun avisar(mensaje: UiMessage) {
        // With no message bus the notice is dropped and no error is raised.
        uiMessageBus?.emit(mensaje)
    }

    /** Fecha "hoy" del negocio en ISO (`LocalDate.toString()` = `yyyy-MM-dd`). */
    private fun hoy(): String = ahora().date.toString()

    // ─── Carga inicial ────────────────────────────────────────────────────────

    /**
     * Punto de carga único: solo carga la primera vez que se llama.
     */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        // Without view permission, neither the list nor the summary is requested.
        if (!puedeVer) { _uiState.update { it.copy(permisoDenegado = true) }; return }
        // List and summary load independently: each has its own generation counter and loading
        // flag.
        cargar(page = 0)
        cargarKpis()
    }

    /** Cambia el tamaño de página, lo persiste y recarga desde la primera página. */
    fun cambiarPageSize(nuevo: Int) {
        // Returns when the size is unchanged, so re-selecting the current size triggers no reload.
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        // Saving runs in its own coroutine and is not awaited. The reload below already reads the
        // new size from the state, not from the preference.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.PRESTAMOS, nuevo) }
        // Goes back to page 0 because the current page number may not exist at the new size.
        cargar(page = 0)
    }

    // ─── Filtros ──────────────────────────────────────────────────────────────

    /** Actualiza el texto de búsqueda. */
    fun updateBusqueda(texto: String) {
        // No request starts here. The list changes only when something calls cargar.
        _uiState.update { it.copy(busqueda = texto) }
    }

    fun cargarPagina(page: Int) {
        // Negative page numbers are ignored. There is no upper bound check here.
        if (page < 0) return
        cargar(page)
    }

    fun refresh() {
        // Skipped while a list load is running, so a refresh requested during a load is dropped.
        // Otherwise it reloads the page currently shown, plus the summary.
        if (puedeVer && !_uiState.value.isLoading) {
            cargar(_uiState.value.page.number)
            cargarKpis()
        }
    }

    private fun cargar(page: Int) {
        // Each call takes a new generation number. Callbacks from older calls see a mismatch and
        // do nothing.
        val generacion = ++listaGeneracion
        val estado = _uiState.value
        // The filter and page size are read from one state snapshot before the request, so later
        // edits do not change what this request asks for.
        val filtro = estado.consulta()
        val pageSize = estado.pageSize
        // Identifies the query by the filter's text form and the page size. Example: the same
        // filter at page size 20 and at page size 50 gives two different keys. manejarErrorLista
        // compares this key with listaConsulta.
        val consulta = filtro.toString() to pageSize
        // Clears any earlier list error, so the screen does not show a stale message while
        // loading.
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            false,
            onSuccessAction = { nueva ->
                if (generacion == listaGeneracion) {
                    _uiState.update {
                        // listaConsulta records which query produced the page now shown. cargado
                        // marks that at least one page has arrived.
                        it.copy(isLoading = false, error = null, page = nueva, listaConsulta = consulta, cargado = true)
                    }
                }
            },
            operationName = "listarPrestamos",
            onError = { if (generacion == listaGeneracion) manejarErrorLista(it, consulta) },
            onFinally = { if (generacion == listaGeneracion) _uiState.update { it.copy(isLoading = false) } },
        ) { repository.listarPaginado(filtro, page, pageSize) }
    }

    /**
     * Mapea el error de la lista al estado. Un error de límite del plan abre además el diálogo de
     * error; un `403` marca "sin permiso"; en los demás casos el mensaje queda en `error`.
     */
    private fun manejarErrorLista(e: BackendException, consulta: Pair<String, Int>) {
        // The plan-limit case opens the dialog and still falls through, so its message is stored
        // in error as well.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            // A 403 only sets the denied flag and returns. No error message is stored.
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        val mensaje = e.mensaje.ifBlank { "No se pudo cargar la lista" }
        // Example: page 2 of filter A is shown and then loading filter B fails. The keys differ,
        // so the shown page is replaced instead of being labeled as B's result.
        _uiState.update {
            // Si la lista mostrada es de otra consulta, se vacía para no mezclar resultados.
            if (it.listaConsulta == consulta) {
                it.copy(error = mensaje)
            } else {
                // The first three arguments fill PrestamosUiState's first three constructor
                // parameters by position with an empty PageResponse, null and false. Reordering
                // that class's parameters changes what this line resets.
                it.copy(PageResponse(), null, false, error = mensaje)
            }
        }
    }

    private fun cargarKpis() {
        // Same newest-wins scheme as cargar, with its own counter.
        val ticket = ++kpisGeneracion
        _uiState.update { it.copy(isKpisLoading = true) }
        ejecutarOperacion(
            false,
            trackingKey = "resumenPrestamos",
            onFinished = {
                if (ticket == kpisGeneracion) _uiState.update { it.copy(isKpisLoading = false) }
            },
            operation = { repository.resumen() },
            onSuccess = { r ->
                _uiState.update {
                    // A stale response leaves the state as it is. The current one stores the
                    // summary and ends the loading flag, which onFinished also does for failures.
                    if (ticket != kpisGeneracion) it else it.copy(
                        isKpisLoading = false,
                        kpis = r,
                    )
                }
            },
        )
    }

    fun exportar(formato: ExportFormato) {
        // The snapshot s is taken before the request, so the exported query matches the filters at
        // the moment export was pressed.
        val s = _uiState.value
        // One export at a time: isExportando stays true from here until onFinished or
        // archivoGuardado clears it.
        if (s.isExportando || !puedeExportar) return
        _uiState.update { it.copy(isExportando = true, exportAviso = null) }
        // Set only after the file has been sent to the channel. onFinished reads it to decide who
        // ends the exporting state.
        var entregado = false
        // The file name stamp follows yyyyMMdd_HHmmss. p pads to two digits, for example 7 becomes
        // "07". Month's ordinal is zero-based, hence the + 1. The extension is pdf for PDF and
        // xlsx for any other format.
        ejecutarOperacion(
            false,
            trackingKey = "exportarPrestamos",
            operation = { repository.exportar(formato.name, s.consulta()) },
            onSuccess = { datos ->
                val t = ahora()
                fun p(n: Int) = n.toString().padStart(2, '0')
                val sello = "${t.year}${p(t.month.ordinal + 1)}${p(t.day)}_${p(t.hour)}${p(t.minute)}${p(t.second)}"
                exportaciones.send(
                    ArchivoPrestamos(
                        datos,
                        "export_prestamos_$sello.${if (formato == ExportFormato.PDF) "pdf" else "xlsx"}",
                        formato,
                    )
                )
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                // Además del diálogo por límite de plan, el error queda en la leyenda de la pantalla.
                _uiState.update {
                    // The error legend is written for every failure, including the plan-limit case
                    // that also opens the dialog.
                    it.copy(exportAviso = AvisoArchivo.Error("Error al exportar: ${e.mensaje}"))
                }
            },
            onFinished = {
                // Si el archivo se entregó, la exportación termina en archivoGuardado.
                if (!entregado) _uiState.update { it.copy(isExportando = false) }
            },
        )
    }

    /** Termina la exportación y deja la leyenda final. */
    fun archivoGuardado(nombre: String?, error: String? = null) {
        // An error takes precedence over a name. If both are null, the legend is cleared.
        val aviso = when {
            error != null -> AvisoArchivo.Error(error)
            nombre != null -> AvisoArchivo.Listo(nombre)
            else -> null
        }
        _uiState.update { it.copy(isExportando = false, exportAviso = aviso) }
    }

    fun cerrarAvisoExportacion() {
        // Hides the legend only. It does not touch isExportando.
        _uiState.update { it.copy(exportAviso = null) }
    }

    fun abrirFiltroAvanzado() {
        _uiState.update {
            // The draft starts as a copy of the applied filters, so edits in the dialog change
            // nothing until aplicarFiltroAvanzado. Reopening the dialog always starts again from
            // the applied values.
            it.copy(
                mostrarFiltroAvanzado = true,
                filtroDraft = PrestamoFiltroDraft(it.filtroTipo, it.filtroEstadoPago, it.filtroSoloActivos, it.filtroContraparteTipo, it.filtroContraparteId, it.filtroContraparteNombre, it.filtroDesde, it.filtroHasta),
            )
        }
    }

    fun cerrarFiltroAvanzado() {
        // Closing keeps the draft as it is, but the next open overwrites it.
        _uiState.update { it.copy(mostrarFiltroAvanzado = false) }
    }

    fun updateFiltroDraft(draft: PrestamoFiltroDraft) {
        _uiState.update { it.copy(filtroDraft = draft) }
    }

    fun aplicarFiltroAvanzado() {
        // Moves all eight draft fields into the applied filters at once. busqueda is not part of
        // the draft and stays unchanged.
        val d = _uiState.value.filtroDraft
        _uiState.update {
            it.copy(
                filtroTipo = d.tipo,
                filtroEstadoPago = d.estadoPago,
                filtroSoloActivos = d.soloActivos,
                filtroContraparteTipo = d.contraparteTipo,
                filtroContraparteId = d.contraparteId,
                filtroContraparteNombre = d.contraparteNombre,
                filtroDesde = d.desde,
                filtroHasta = d.hasta,
                mostrarFiltroAvanzado = false,
            )
        }
        // Filters change which rows exist, so the reload starts at page 0.
        cargar(page = 0)
    }

    fun limpiarFiltroAvanzado() {
        // Unlike aplicarFiltroAvanzado, this also clears the search text and resets the draft.
        _uiState.update { state ->
            state.copy(
                busqueda = "",
                filtroTipo = null,
                filtroEstadoPago = null,
                filtroSoloActivos = false,
                filtroContraparteTipo = null,
                filtroContraparteId = null,
                filtroContraparteNombre = null,
                filtroDesde = null,
                filtroHasta = null,
                mostrarFiltroAvanzado = false,
                filtroDraft = PrestamoFiltroDraft(),
            )
        }
        cargar(page = 0)
    }

  fun quitarFiltro(campo: PrestamoFiltroCampo) {
    // Only the applied filters change. The draft is rebuilt from them the next time the dialog
    // opens.
    _uiState.update {
      when (campo) {
        PrestamoFiltroCampo.TIPO -> it.copy(filtroTipo = null)
        PrestamoFiltroCampo.ESTADO -> it.copy(filtroEstadoPago = null)
        // Clearing the counterparty type also clears the chosen id and name, since an id is
        // meaningful only together with its type.
        PrestamoFiltroCampo.CONTRAPARTE_TIPO ->
            it.copy(
                filtroContraparteTipo = null,
                filtroContraparteId = null,
                filtroContraparteNombre = null,
            )
        // Keeps the type and drops only the specific counterparty.
        PrestamoFiltroCampo.CONTRAPARTE ->
            it.copy(
                filtroContraparteId = null,
                filtroContraparteNombre = null,
            )
        // Both date bounds are cleared together.
        PrestamoFiltroCampo.FECHA ->
            it.copy(filtroDesde = null, filtroHasta = null)
      }
    }
    cargar(0)
  }

  fun aplicarVistaRapida(vista: VistaRapidaPrestamo) {
    // Returns when the requested view already matches vistaRapidaActiva, so no reload happens.
    if (_uiState.value.vistaRapidaActiva == vista) return
    _uiState.update {
      it.copy(
          filtroTipo =
              when (vista) {
                VistaRapidaPrestamo.TODOS -> null
                VistaRapidaPrestamo.PENDIENTE_COBRO -> TipoPrestamo.COBRAR
                VistaRapidaPrestamo.PENDIENTE_PAGO -> TipoPrestamo.PAGAR
              },
          filtroSoloActivos = vista != VistaRapidaPrestamo.TODOS,
          filtroEstadoPago = null,
          filtroContraparteTipo = null,
          filtroContraparteId = null,
          filtroContraparteNombre = null,
          filtroDesde = null,
          filtroHasta = null,
      )
    }
    cargar(0)
  }

  fun seleccionar(id: Long) {
    val current = _uiState.value
    // Re-selecting the loan whose detail is already open does nothing.
    if (current.selectedId == id && current.panelMode == PrestamoPanelMode.DETALLE) return
    // The selection cannot change while any save, confirmation or void request is running.
    if (bloqueadoPorEnvio()) return

    // Also resets the payment form, so a half-filled payment never carries over to another loan.
    _uiState.update {
      it.copy(
          selectedId = id,
          panelMode = PrestamoPanelMode.DETALLE,
          abonoForm = AbonoFormState(),
      )
    }
    cargarDetalle(id, conservarPrevio = false)
  }

  private fun bloqueadoPorEnvio(): Boolean {
    val state = _uiState.value
    // True while any of five requests is running: create or edit, payment confirmation,
    // uncollectible toggle, loan void or payment void. Panel changes check this so that a callback
    // does not land on a different panel.
    return state.isSubmitting ||
        state.abonoAConfirmar?.isSubmitting == true ||
        state.incobrable?.isSubmitting == true ||
        state.anular?.isSubmitting == true ||
        state.anularAbono.isSubmitting
  }

  fun cerrarPanel() {
    if (bloqueadoPorEnvio()) return
    // Bumping the counter makes any detail response still in flight for the closed loan be
    // ignored.
    detalleGeneracion += 1
    _uiState.update {
      // Closes the loan-level dialogs with the panel. The payment-void dialog fields are not
      // touched here.
      it.copy(
          panelMode = PrestamoPanelMode.NONE,
          selectedId = null,
          detalle = null,
          detalleError = null,
          abonoAConfirmar = null,
          incobrable = null,
          anular = null,
      )
    }
  }

  fun refreshDetalle() {
    val state = _uiState.value
    // Does nothing when no loan is selected.
    val id = state.selectedId ?: return
    // Skipped while a detail load is running. Otherwise it reloads and keeps the current detail
    // visible meanwhile.
    if (!state.isDetalleLoading) cargarDetalle(id, conservarPrevio = true)
  }

  private fun cargarDetalle(id: Long, conservarPrevio: Boolean) {
    // Each load takes the next generation. Only a response matching the latest one is applied.
    detalleGeneracion += 1
    val generacion = detalleGeneracion
    _uiState.update {
      // Example: detail 7 is shown. Refreshing 7 with conservarPrevio keeps it on screen, while a
      // load of 8 clears it, so another loan's data never shows under the new selection.
      it.copy(
          isDetalleLoading = true,
          detalleError = null,
          detalle = if (conservarPrevio) it.detalle?.takeIf { detalle -> detalle.id == id } else null,
      )
    }
    // The plan-limit dialog opens even for a stale response. Only the state writes check the
    // generation.
    ejecutarOperacion(
        false,
        operationName = "detallePrestamo",
        load = { repository.obtenerPorId(id) },
        onSuccess = { detalle ->
          if (generacion == detalleGeneracion) {
            // Success stores the detail and ends loading together.
            _uiState.update {
              it.copy(
                  isDetalleLoading = false,
                  detalle = detalle,
                  detalleError = null,
              )
            }
          }
        },
        onError = { e ->
          if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
          if (generacion == detalleGeneracion) {
            // The previous detail is left as is, so a failed refresh can show both the old data
            // and the error.
            _uiState.update {
              it.copy(
                  detalleError = e.mensaje.ifBlank { "No se pudo cargar el pr\u00E9stamo" },
              )
            }
          }
        },
        onFinally = {
          if (generacion == detalleGeneracion) {
            // Guarded like the other callbacks, so an old request cannot end the loading flag of a
            // newer one.
            _uiState.update { it.copy(isDetalleLoading = false) }
          }
        },
    )
  }

  private fun mostrarDetalleActualizado(detalle: PrestamoDetalleResponse) {
    // Uses the loan returned by a create, edit or payment call instead of fetching it again.
    // Bumping the generation discards any older detail load that could overwrite this newer data.
    detalleGeneracion += 1
    _uiState.update {
      // Also selects the loan and switches to the detail panel. After a create, this is how the
      // new loan becomes selected.
      it.copy(
          isDetalleLoading = false,
          detalle = detalle,
          detalleError = null,
          selectedId = detalle.id,
          panelMode = PrestamoPanelMode.DETALLE,
      )
    }
    // The list and summary may now be out of date. The refresh is skipped if a list load is
    // already running.
    refresh()
  }

  // ─── Crear préstamo ─────────────────────────────────────────

  fun abrirCrear() {
    // Needs create permission and no running request.
    if (!puedeCrear || bloqueadoPorEnvio()) return
    // A new form starts with a new sync key, so it is never confused with an earlier loan's send.
    uuidSyncPrestamo = null
    _uiState.update {
      it.copy(
          panelMode = PrestamoPanelMode.CREAR,
          form = PrestamoFormState(fechaPrestamo = hoy()),
      )
    }
    // Sources load only if not already loaded. Personas is the counterparty tab the form starts
    // from.
    cargarFuentesDinero()
    cargarContrapartes(ContraparteTipo.PERSONA)
  }

    /*CONTROL DE FORMULARIO DE REGISTRO DE PRÉSTAMOS*/

    /** Actualiza un campo del formulario con una función transformadora y limpia el error. */
    fun updateForm(transform: PrestamoFormState.() -> PrestamoFormState) {
        // Clears the state-level error. The list loader and guardarCrear's busy message also write
        // this field.
        _uiState.update { it.copy(form = it.form.transform(), error = null) }
    }

    /** Cambia el tipo de préstamo; al pasar a PAGAR resetea la contraparte a PERSONA. */
    fun setTipoPrestamo(tipo: TipoPrestamo) {
        _uiState.update { state ->
            val form = state.form
            // Example: the form has CLIENTE with id 5 and switches to PAGAR. The form becomes
            // PERSONA with id null and an empty name. Switching back to COBRAR keeps PERSONA.
            val cambiarComocontraparte =
                tipo == TipoPrestamo.PAGAR && form.contraparteTipo != ContraparteTipo.PERSONA

            state.copy(
                form = if (cambiarComocontraparte) {
                    form.copy(
                        tipo = tipo,
                        contraparteTipo = ContraparteTipo.PERSONA,
                        contraparteId = null,
                        contraparteNombre = "",
                        contraparteError = null
                    )
                } else {
                    // Any other change, including switching to PAGAR with a person already chosen,
                    // changes only the type.
                    form.copy(tipo = tipo)
                },
            )
        }
    }

    /** Cierra el formulario de registro (o vuelve al detalle si hay un préstamo seleccionado). */
    fun cancelarFormulario() {
        val s = _uiState.value
        // Blocked only by the create or edit send and by the payment send. The other dialogs'
        // sends are not checked here.
        if (s.isSubmitting || s.abonoAConfirmar?.isSubmitting == true) return
        _uiState.update {
            // Returns to the detail when a loan is selected, otherwise to no panel. Pending edit
            // and payment data is discarded.
            it.copy(
                panelMode = if (it.selectedId != null) PrestamoPanelMode.DETALLE
                else PrestamoPanelMode.NONE,
                error = null,
                mostrarDialogConfirmacion = false,
                prestamoEnEdicion = null,
                abonoForm = AbonoFormState(),
                abonoAConfirmar = null,
            )
        }
    }

    /**
     * Valida el formulario completo y, si es válido, abre el diálogo de confirmación.
     * No ejecuta la llamada de red; eso lo hace [confirmarRegistro].
     */
    fun intentarGuardar() {
        // Ignores repeated taps while a save is in flight.
        if (_uiState.value.isSubmitting) return
        // validar returns a copy of the form with its field errors filled in. It is stored whether
        // or not it is valid, so the screen shows the errors.
        val conError = _uiState.value.form.validar()
        _uiState.update { it.copy(form = conError) }
        // Only a valid form opens the confirmation dialog. No request is sent here.
        if (conError.esValido()) {
            _uiState.update { it.copy(mostrarDialogConfirmacion = true) }
        }
    }

    /** Descarta el diálogo de confirmación cuando el cajero cancela. */
    fun cerrarDialogConfirmacion() {
        _uiState.update { it.copy(mostrarDialogConfirmacion = false) }
    }

    /** Confirma el registro desde el diálogo y delega a [guardarCrear]. */
    fun confirmarRegistro() {
        // The dialog closes first. The form is then read from the current state, not from the form
        // that was validated.
        _uiState.update { it.copy(mostrarDialogConfirmacion = false) }
        guardarCrear(_uiState.value.form)
    }

    /*REGISTRO DE NUEVO PRÉSTAMO*/

    /**
     * Persiste el nuevo préstamo con un UUID `uuidSyncPrestamo` generado en el primer intento.
     * En reintentos reutiliza el mismo UUID.
     * Al éxito limpia el formulario y muestra el detalle del préstamo creado.
     */
    private fun guardarCrear(form: PrestamoFormState) {
        // This second check also stops a confirmation that arrives while a send is running.
        if (_uiState.value.isSubmitting) return

        // 1) Cachear UUID para idempotencia de reintentos.
        val uuid = uuidSyncPrestamo ?: Uuid.random().toString().also { uuidSyncPrestamo = it }

        // 2) Construir el request con los datos actuales del formulario.
        val request = CrearPrestamoRequest(
            tipo                  = form.tipo.name,
            contraparteTipo       = form.contraparteTipo.name,
            contraparteId         = form.contraparteId,
            monto                 = form.monto,
            fechaPrestamo         = form.fechaPrestamo,
            fechaLimite           = form.fechaLimite,
            afectaCaja            = form.afectaCaja,
            fuenteDineroId        = if (form.afectaCaja) form.fuenteDineroId else null,
            nota                  = form.nota.trim().ifBlank { null },
            uuidSync              = uuid,
        )

        // isSubmitting blocks further sends and the panel changes checked by bloqueadoPorEnvio
        // until onFinalizar clears it.
        _uiState.update { it.copy(isSubmitting = true, error = null) }

        // On success the key is dropped so the next loan gets a new one, the form is reset, and
        // the new loan opens in the detail panel. On failure the key and the form stay, so
        // confirming again resends the same uuidSync.
        ejecutarOperacion(
            true,
            rutaLog        = "crearPrestamo",
            operacion      = { repository.crear(request) },
            onSuccess      = { nuevo ->
                uuidSyncPrestamo = null
                avisar(OverlayMessages.prestamoRegistrado())
                _uiState.update { it.copy(form = PrestamoFormState()) }
                mostrarDetalleActualizado(nuevo)
            },
            onErrorNegocio = { e -> errorAlGuardar(e, "No se pudo registrar el préstamo") },
            onMutexOcupado = { _uiState.update { s -> s.copy(error = "Hay otra operación en curso") } },
            onFinalizar    = { _uiState.update { s -> s.copy(isSubmitting = false) } },
        )
    }

    /**
     * Shared by create and edit: the message goes to formError and also to an overlay notice,
     * falling back to the given text when the backend message is blank.
     */
    private fun errorAlGuardar(e: BackendException, porDefecto: String) {
        // Límite del plan: además del aviso se muestra la ventana de error.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        }
        val mensaje = e.mensaje.ifBlank { porDefecto }
        _uiState.update { it.copy(formError = mensaje) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }

    fun abrirEditar() {
        // Editing works on the selected loan. Without a selection, nothing happens.
        val id = _uiState.value.selectedId ?: return
        if (!puedeEditar || bloqueadoPorEnvio()) return
        // The edit form is emptied first and filled only after a fresh fetch, so it never starts
        // from a detail that may be stale.
        _uiState.update {
            it.copy(
                panelMode = PrestamoPanelMode.EDITAR,
                formError = null,
                prestamoEnEdicion = null,
                editForm = PrestamoEditFormState(),
                isLoadingEdicion = true,
                edicionError = null
            )
        }
        // Carga el detalle del préstamo y lo vuelca en el formulario de edición.
        ejecutarOperacion(
            mostrarCarga = false,
            clave = "prestamoParaEditar",
            onSuccess = { detalle ->
                _uiState.update {
                    // prestamoEnEdicion holds the fetched loan. guardarEdicion needs it, both as a
                    // precondition and for the id it sends.
                    it.copy(
                        prestamoEnEdicion = detalle,
                        editForm = detalle.toEditFormState()
                    )
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                _uiState.update {
                    // On failure the edit panel stays open with edicionError set.
                    // reintentarEdicion runs the whole open sequence again.
                    it.copy(edicionError = e.mensaje.ifBlank { "No se pudo cargar el préstamo" })
                }
            },
            onFinally = {
                _uiState.update { it.copy(isLoadingEdicion = false) }
            }
        ) {
            repository.obtenerPorId(id)
        }
    }

    fun reintentarEdicion() {
        // Repeats every guard and reset of abrirEditar, including a new fetch.
        abrirEditar()
    }

    fun updateEditForm(transform: (PrestamoEditFormState) -> PrestamoEditFormState) {
        // Any edit clears the last save error.
        _uiState.update {
            it.copy(
                formError = null,
                editForm = transform(it.editForm)
            )
        }
    }

    // ── Edición de préstamo ───────────────────────────────────────────

    /** Guarda los campos editables del préstamo. */
    fun guardarEdicion() {
        val s = _uiState.value
        // Returns when the loan to edit has not loaded yet, because its id is needed for the
        // request.
        val editando = s.prestamoEnEdicion ?: return
        if (s.isSubmitting) return

        // Validation results are stored before the validity check, so failing fields show their
        // errors.
        val validado = s.editForm.validar()
        _uiState.update { it.copy(editForm = validado) }
        if (!validado.esValido()) return

        // The amount is sent only when the form allows editing it, converted from montoCents with
        // centavosADecimal. Otherwise null is sent. The note is trimmed, and a blank note becomes
        // null.
        val request = ActualizarPrestamoRequest(
            fechaPrestamo = validado.fechaPrestamo,
            fechaLimite = validado.fechaLimite,
            nota = validado.nota.trim().ifBlank { null },
            monto = if (validado.puedeEditarMonto)
                centavosADecimal(validado.montoCents) else null,
        )

        // Same submitting flag as creation, so the create and edit sends exclude each other.
        _uiState.update { it.copy(isSubmitting = true, formError = null) }
        // On success the edited loan is dropped and the returned one is shown in the detail panel.
        // Errors go to formError through errorAlGuardar.
        ejecutarOperacion(
            true,
            operacion = "actualizarPrestamo",
            onSuccess = { actualizado: PrestamoDetalleResponse ->
                avisar(OverlayMessages.prestamoActualizado())
                _uiState.update { it.copy(prestamoEnEdicion = null) }
                mostrarDetalleActualizado(actualizado)
            },
            onError = { e: BackendException -> errorAlGuardar(e, "No se pudo actualizar el préstamo") },
            onRateLimited = { _uiState.update { it.copy(formError = "Hay otra operación en curso") } },
            onFinally = { _uiState.update { it.copy(isSubmitting = false) } },
        ) {
            repository.actualizar(editando.id, request)
        }
    }

    // The sources are loaded only once: skipped while a load runs or when the list is already filled.
    fun cargarFuentesDinero() {
        val current = _uiState.value
        // A failed load leaves the list empty, so the next call tries again.
        if (current.isCargandoFuentes || current.fuentesDinero.isNotEmpty()) return
        _uiState.update { it.copy(isCargandoFuentes = true, fuentesError = null) }
        ejecutarOperacion(
            key = "fuentesPrestamo",
            request = { fuenteDineroRepository.listarActivas() },
            onSuccess = { fuentes ->
                _uiState.update {
                    it.copy(
                        fuentesDinero = fuentes
                    )
                }
            },
            onError = { error ->
                val message = when {
                    // A 403 gets its own message whatever the backend text. Other failures use the
                    // backend message when it is not blank.
                    error.statusCode == 403 ->
                        "No tienes permiso para ver las fuentes de dinero."
                    error.mensaje.isNotBlank() -> error.mensaje
                    else -> "No se pudieron cargar las fuentes de dinero."
                }
                _uiState.update {
                    it.copy(
                        fuentesError = message
                    )
                }
            },
            trackLoading = false,
            onFinally = {
                _uiState.update { it.copy(isCargandoFuentes = false) }
            }
        )
    }

    fun abrirSelectorFuente(target: SelectorFuenteTarget) {
        // The target decides which form, loan disbursement or payment, receives the chosen source.
        _uiState.update { it.copy(mostrarSelectorFuente = true, selectorFuenteTarget = target) }
        cargarFuentesDinero()
    }

    fun cerrarSelectorFuente() {
        _uiState.update { it.copy(mostrarSelectorFuente = false) }
    }

    // Puts the chosen source into the form the selector was opened for, clears its error and closes the selector.
    fun seleccionarFuente(fuente: FuenteDineroComboResponse) {
        _uiState.update { state ->
            when (state.selectorFuenteTarget) {
                // Only the loan form path also clears formError.
                SelectorFuenteTarget.DESEMBOLSO -> state.copy(
                    form = state.form.copy(
                        fuenteDineroId = fuente.id,
                        fuenteDineroNombre = fuente.nombre,
                        fuenteError = null
                    ),
                    formError = null,
                    mostrarSelectorFuente = false
                )
                SelectorFuenteTarget.ABONO -> state.copy(
                    abonoForm = state.abonoForm.copy(
                        fuenteDineroId = fuente.id,
                        fuenteDineroNombre = fuente.nombre,
                        fuenteError = null
                    ),
                    mostrarSelectorFuente = false
                )
            }
        }
    }

    /**
     * Computed from the state on each read, so it is not observed through uiState.
     */
    val fuenteSeleccionadaId: Long?
        get() {
            val state = _uiState.value
            return when (state.selectorFuenteTarget) {
                SelectorFuenteTarget.DESEMBOLSO -> state.form.fuenteDineroId
                SelectorFuenteTarget.ABONO -> state.abonoForm.fuenteDineroId
            }
        }

    // Loads the counterparties of the given type, unless a load is already running
    // or the list is cached and no refresh is forced.
    private fun cargarContrapartes(tipo: ContraparteTipo, forzar: Boolean = false) {
        // Two separate sets tell a first load apart from a refresh of a list already cached, so
        // the screen can keep showing the cached list while refreshing.
        val actual = _uiState.value

        // A load or refresh already running for this type is not started again.
        if (tipo in actual.cargandoContrapartes || tipo in actual.refrescandoContrapartes) return

        val yaCacheado = actual.contrapartes.containsKey(tipo)
        if (yaCacheado && !forzar) return

        _uiState.update { state ->
            if (yaCacheado) {
                // A cached list stays visible and only the refreshing flag is set.
                state.copy(refrescandoContrapartes = state.refrescandoContrapartes + tipo)
            } else {
                state.copy(cargandoContrapartes = state.cargandoContrapartes + tipo)
            }
        }

        // Success replaces only this type's entry and clears the shared counterparty error.
        // Failure keeps any cached list and sets the error. Both flags for the type are removed at
        // the end in every case.
        ejecutarOperacion(
            mostrarLoading = false,
            nombreCache = "contrapartesPrestamo",
            onSuccess = { lista ->
                _uiState.update { state ->
                    state.copy(contrapartes = state.contrapartes + (tipo to lista), contrapartesError = null)
                }
            },
            onError = { e ->
                _uiState.update {
                    it.copy(
                        contrapartesError = e.mensaje.takeIf { msg -> msg.isNotBlank() }
                            ?: "No se pudo cargar ${tipo.labelCorto.lowercase()}"
                    )
                }
            },
            onFinally = {
                _uiState.update { state ->
                    state.copy(
                        cargandoContrapartes = state.cargandoContrapartes - tipo,
                        refrescandoContrapartes = state.refrescandoContrapartes - tipo
                    )
                }
            },
            operacion = { obtenerContrapartes(tipo) }
        )
    }

    /**
     * Each counterparty type comes from its own repository and is mapped to the common
     * ContraparteUiModel.
     */
    private suspend fun obtenerContrapartes(tipo: ContraparteTipo): List<ContraparteUiModel> =
        when (tipo) {
            ContraparteTipo.PERSONA ->
                repository.listarPersonas().map { p -> p.toContraparte() }
            // Entries for which esConsumidorFinal is true are left out of the client list.
            ContraparteTipo.CLIENTE ->
                clienteRepository.cargarPosLista()
                    .filterNot { it.esConsumidorFinal() }
                    .map { c -> c.toContraparte() }
            ContraparteTipo.EMPLEADO ->
                empleadoRepository.listar().map { e -> e.toContraparte() }
            ContraparteTipo.USUARIO ->
                usuarioRepository.listarUsuarios().map { u -> u.toContraparte() }
        }

    fun refrescarContrapartes() {
        // Forces a reload of the tab currently shown, even when it is cached.
        cargarContrapartes(_uiState.value.contraparteTab, forzar = true)
    }

    fun abrirDialogContraparte() {
        val form = _uiState.value.form
        // A PAGAR loan always starts on personas, matching setTipoPrestamo. Otherwise the dialog
        // starts on the form's current type.
        val tipoInicial = if (form.tipo == TipoPrestamo.PAGAR) ContraparteTipo.PERSONA else form.contraparteTipo
        _uiState.update {
            it.copy(
                personaError = null,
                mostrarDialogContraparte = true,
                selectorContraparteTarget = SelectorContraparteTarget.FORM,
                contraparteTab = tipoInicial
            )
        }
        // Opening the dialog always reloads the starting tab, so a cached list is refreshed.
        cargarContrapartes(tipoInicial, forzar = true)
    }

    fun abrirDialogContraparteFiltro() {
        // The filter dialog starts on the draft's type, or on personas when the draft has none.
        val tipoInicial = _uiState.value.filtroDraft.contraparteTipo ?: ContraparteTipo.PERSONA
        _uiState.update {
            it.copy(
                personaError = null,
                mostrarDialogContraparte = true,
                selectorContraparteTarget = SelectorContraparteTarget.FILTRO,
                contraparteTab = tipoInicial
            )
        }
        cargarContrapartes(tipoInicial, forzar = true)
    }

    fun cerrarDialogContraparte() {
        // The dialog cannot close while a new person is being created.
        if (_uiState.value.isCreandoPersona) return
        _uiState.update { state ->
            state.copy(
                personaError = null,
                mostrarDialogContraparte = false
            )
        }
    }

    fun setContraparteTab(tipo: ContraparteTipo) {
        // Re-selecting the current tab does nothing.
        if (_uiState.value.contraparteTab == tipo) return
        _uiState.update { it.copy(contraparteTab = tipo) }
        // Not forced: a tab that was loaded before uses its cached list.
        cargarContrapartes(tipo)
    }

    fun seleccionarContraparte(item: ContraparteUiModel) {
        _uiState.update { state ->
            when (state.selectorContraparteTarget) {
                SelectorContraparteTarget.FORM -> {
                    val form = state.form
                    // A null subtitle becomes an empty string in the form.
                    state.copy(
                        mostrarDialogContraparte = false,
                        formError = null,
                        form = form.copy(
                            contraparteTipo = item.tipo,
                            contraparteId = item.id,
                            contraparteNombre = item.nombre,
                            contraparteSubtitulo = item.subtitulo.orEmpty(),
                            contraparteError = null
                        )
                    )
                }
                SelectorContraparteTarget.FILTRO -> {
                    state.copy(
                        mostrarDialogContraparte = false,
                        filtroDraft = state.filtroDraft.copy(
                            contraparteTipo = item.tipo,
                            contraparteId = item.id,
                            contraparteNombre = item.nombre
                        )
                    )
                }
            }
        }
    }

    fun crearPersona(nombre: String, telefono: String) {
        // A blank name, or a creation already running, is ignored.
        if (nombre.isBlank() || _uiState.value.isCreandoPersona) return

        _uiState.update { state ->
            state.copy(
                isCreandoPersona = true,
                personaError = null,
            )
        }

        // Both values are trimmed, and a blank phone is sent as null.
        val request = CrearPrestamoPersonaRequest(
            nombre = nombre.trim(),
            telefono = telefono.trim().ifBlank { null },
        )

        // On success the person is put into the cached personas list and also chosen as the loan
        // form's counterparty, whatever the dialog target was. The dialog itself is left open.
        ejecutarOperacion(
            true,
            operationKey = "crearPersonaPrestamo",
            onSuccess = { response ->
                val contraparte = response.toContraparte()

                _uiState.update { state ->
                    // Replace any previous entry for this persona and keep the list ordered
                    val personas = state.contrapartes[ContraparteTipo.PERSONA].orEmpty()
                        .filterNot { contraparte.id == it.id }
                        .plus(contraparte)
                        .sortedBy { it.nombre }

                    // Example: the cached list is "Beto", "Carla" and the new person is "Ana". Any
                    // entry with the same id is removed first, then the list is re-sorted by name
                    // to "Ana", "Beto", "Carla".
                    val nextContrapartes = state.contrapartes + (ContraparteTipo.PERSONA to personas)

                    state.copy(
                        contrapartes = nextContrapartes,
                        form = state.form.copy(
                            contraparteTipo = ContraparteTipo.PERSONA,
                            contraparteId = contraparte.id,
                            contraparteNombre = contraparte.nombre,
                            contraparteSubtitulo = contraparte.subtitulo.orEmpty(),
                            contraparteError = null,
                        ),
                        isCreandoPersona = false,
                        personaError = null,
                    )
                }

                sonido?.play(FeedbackSound.EXITO)
            },
            onError = { exception ->
                val message = exception.mensaje.ifBlank { "No se pudo registrar la persona" }
                _uiState.update { state ->
                    state.copy(
                        isCreandoPersona = false,
                        personaError = message,
                    )
                }
                sonido?.play(FeedbackSound.ERROR)
            },
            onAlreadyInProgress = {
                _uiState.update { state ->
                    state.copy(
                        isCreandoPersona = false,
                        personaError = "Hay otra operación en curso",
                    )
                }
            },
            call = {
                repository.crearPersona(request)
            },
        )
    }

    fun limpiarPersonaError() {
        // Returns when there is no error, so no state update is emitted.
        if (_uiState.value.personaError == null) return
        _uiState.update { state ->
            state.copy(personaError = null)
        }
    }

    /** Abre la sección para registrar un nuevo abono. */
    fun abrirRegistrarAbono() {
        // A payment needs payment permission, a loaded detail and no running request.
        if (!puedeAbonar || _uiState.value.detalle == null || bloqueadoPorEnvio()) return

        // A new payment gets a new sync key. The key is reused only when confirming the same
        // payment again after a failure.
        uuidSyncAbono = null
        _uiState.update {
            it.copy(
                panelMode = PrestamoPanelMode.REGISTRAR_ABONO,
                abonoForm = AbonoFormState(fechaAbono = hoy()),
                abonoAConfirmar = null
            )
        }
        cargarFuentesDinero()
    }

    /** Actualiza el formulario editable del próximo abono. */
    fun updateAbonoForm(transform: (AbonoFormState) -> AbonoFormState) {
        _uiState.update { it.copy(abonoForm = transform(it.abonoForm)) }
    }

    /**
     * Valida el formulario contra el saldo pendiente y, si es válido, lo deja
     * esperando confirmación antes de consumir el endpoint.
     */
    fun registrarAbono() {
        val detalle = _uiState.value.detalle ?: return
        // Validation uses the loan's pending balance as a bound. The validated form is stored
        // before the check, so errors show.
        val validado = _uiState.value.abonoForm.validar(detalle.saldoPendiente)

        _uiState.update { it.copy(abonoForm = validado) }
        if (!validado.esValido(detalle.saldoPendiente)) return

        // No request is sent here. The validated form waits in abonoAConfirmar until
        // confirmarAbono.
        _uiState.update {
            it.copy(
                abonoAConfirmar = AbonoAConfirmar(
                    form = validado,
                    saldaTotal = false
                )
            )
        }
    }

    /**
     * Toma el saldo completo como monto a aplicar y deja que el flujo siga por la
     * confirmación normal antes de consumir el endpoint.
     */
    fun saldarTotal() {
        val detalle = _uiState.value.detalle ?: return
        // Convierte el saldo pendiente a centavos.
        val montoCents = detalle.saldoPendiente.aCentavos()
        // A balance that converts to 0 cents or less means there is nothing to pay, so no form
        // changes.
        if (montoCents <= 0L) return

        // The amount is set to the whole balance but still passes through the same validation as a
        // manual amount.
        val form = _uiState.value.abonoForm
            .copy(montoCents = montoCents)
            .validar(detalle.saldoPendiente)
        _uiState.update { it.copy(abonoForm = form) }
        if (!form.esValido(detalle.saldoPendiente)) return

        // saldaTotal marks that this confirmation pays the full balance.
        _uiState.update {
            it.copy(
                abonoAConfirmar = AbonoAConfirmar(
                    form = form,
                    saldaTotal = true
                )
            )
        }
    }

    /** Cierra el dialog de confirmación de abono. */
    fun cerrarDialogAbono() {
        // Cannot be dismissed while the payment is being sent.
        if (_uiState.value.abonoAConfirmar?.isSubmitting == true) return
        _uiState.update { it.copy(abonoAConfirmar = null) }
    }

    /**
     * Confirma el abono pendiente y lo envía al backend con una clave de
     * idempotencia que se conserva hasta que el registro tenga éxito.
     */
    @OptIn(ExperimentalUuidApi::class)
    fun confirmarAbono() {
        val detalle = _uiState.value.detalle ?: return
        val pendiente = _uiState.value.abonoAConfirmar ?: return
        // A confirmation that is already being sent is not sent twice.
        if (pendiente.isSubmitting) return
        // Sends the form held in the confirmation, not the editable abonoForm, so edits made after
        // validating are not included.
        val form = pendiente.form
        // Reutiliza la clave existente o genera una nueva y la guarda en el VM.
        val key = uuidSyncAbono ?: Uuid.random().toString().also { uuidSyncAbono = it }

        // The source id is sent only when the payment affects the cash register. The note is
        // trimmed, and a blank note becomes null.
        val request = RegistrarAbonoPrestamoRequest(
            monto = form.monto,
            fechaAbono = form.fechaAbono,
            afectaCaja = form.afectaCaja,
            fuenteDineroId = form.fuenteDineroId.takeIf { form.afectaCaja },
            nota = form.nota.trim().ifBlank { null },
            uuidSync = key
        )
        // The submitting flag lives on the pending confirmation. bloqueadoPorEnvio reads it to
        // lock panel changes.
        _uiState.update {
            it.copy(abonoAConfirmar = pendiente.copy(isSubmitting = true, error = null))
        }

        // On success the key is cleared, the confirmation and form are reset, and the returned
        // loan replaces the detail. On error or busy, the confirmation stays open with
        // isSubmitting false and a message, so confirming again retries with the same key.
        ejecutarOperacion(
            bloquear = true,
            operacion = "registrarAbonoPrestamo",
            onSuccess = { actualizado ->
                uuidSyncAbono = null
                avisar(OverlayMessages.abonoPrestamoRegistrado())
                _uiState.update {
                    it.copy(
                        abonoAConfirmar = null,
                        abonoForm = AbonoFormState()
                    )
                }
                mostrarDetalleActualizado(actualizado)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                val mensaje = e.mensaje.ifBlank { "No se pudo registrar el abono" }
                _uiState.update {
                    it.copy(
                        abonoAConfirmar = it.abonoAConfirmar?.copy(
                            isSubmitting = false,
                            error = mensaje
                        )
                    )
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            // Se invoca cuando ya hay otra operación en curso.
            onOcupado = {
                _uiState.update {
                    it.copy(
                        abonoAConfirmar = it.abonoAConfirmar?.copy(
                            isSubmitting = false,
                            error = "Hay otra operación en curso"
                        )
                    )
                }
            }
        ) {
            // detalle.id is read at confirmation time, so the payment is sent for the loan shown
            // then.
            repository.registrarAbono(detalle.id, request)
        }
    }

    fun abrirDialogAnularAbono(abono: PrestamoAbonoResponse) {
        // Voiding a payment uses the payment permission, not the void permission.
        if (!puedeAbonar || bloqueadoPorEnvio()) return
        // Every open starts with a new confirmation state, so an earlier error does not carry
        // over.
        _uiState.update { it.copy(abonoAAnular = abono, anularAbono = ConfirmacionPrestamoState()) }
    }

    fun cerrarDialogAnularAbono() {
        if (_uiState.value.anularAbono.isSubmitting) return
        _uiState.update { it.copy(abonoAAnular = null, anularAbono = ConfirmacionPrestamoState()) }
    }

    fun confirmarAnularAbono() {
        // The loan id comes from the selection, and the payment from the dialog state. Both must
        // be present.
        val prestamoId = _uiState.value.selectedId ?: return
        val abono = _uiState.value.abonoAAnular ?: return
        if (_uiState.value.anularAbono.isSubmitting) return
        _uiState.update { it.copy(anularAbono = ConfirmacionPrestamoState(isSubmitting = true)) }
        // On success the dialog clears and the detail returned by the void is shown. Failures and
        // busy go through the confirmation state, which lets the user retry.
        ejecutarOperacion(
            clearPreviousSuccess = true,
            operationKey = "anularAbonoPrestamo",
            operation = { repository.anularAbono(prestamoId, abono.id) },
            onSuccess = { detalle ->
                avisar(OverlayMessages.abonoPrestamoAnulado())
                _uiState.update { it.copy(abonoAAnular = null, anularAbono = ConfirmacionPrestamoState()) }
                mostrarDetalleActualizado(detalle)
            },
            onFailure = { error ->
                errorConfirmacion(error, "No se pudo anular el abono") { s, c -> s.copy(anularAbono = c) }
            },
            onKeyBusy = {
                _uiState.update { it.copy(anularAbono = ConfirmacionPrestamoState(error = "Hay otra operación en curso")) }
            },
        )
    }

    // Plan limit errors also open the error dialog; the message falls back to the given text when blank.
    private fun errorConfirmacion(
        error: BackendException,
        fallback: String,
        aplicar: (PrestamosUiState, ConfirmacionPrestamoState) -> PrestamosUiState,
    ) {
        // aplicar chooses which confirmation field, payment void, uncollectible or loan void,
        // receives the new error state. That keeps this handler shared by all three.
        if (error.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(error)
        }
        val mensaje = error.mensaje.ifBlank { fallback }
        // The error replaces the whole confirmation state with a new one that holds only the
        // message.
        _uiState.update { aplicar(it, ConfirmacionPrestamoState(error = mensaje)) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }

    fun abrirDialogIncobrable() {
        // Uses the edit permission, and needs a loaded detail and no running request.
        val seguro = puedeEditar && _uiState.value.detalle != null && !bloqueadoPorEnvio()
        if (!seguro) return
        _uiState.update { it.copy(incobrable = ConfirmacionPrestamoState()) }
    }

    fun cerrarDialogIncobrable() {
        if (_uiState.value.incobrable?.isSubmitting == true) return
        _uiState.update { it.copy(incobrable = null) }
    }

    fun confirmarIncobrable() {
        val detalle = _uiState.value.detalle ?: return
        if (_uiState.value.incobrable?.isSubmitting == true) return

        // Si ya es incobrable, la operación lo reactiva.
        val marcar = EstadoPagoPrestamo.from(detalle.estadoPago) != EstadoPagoPrestamo.INCOBRABLE
        // marcar is fixed before sending, so the success notice matches the action requested, even
        // if the detail changes meanwhile.
        _uiState.update { it.copy(incobrable = ConfirmacionPrestamoState(isSubmitting = true)) }

        ejecutarOperacion(
            mostrarLoading = true,
            clave = "incobrablePrestamo",
            onSuccess = { actualizado ->
                avisar(
                    if (marcar) OverlayMessages.prestamoIncobrable()
                    else OverlayMessages.prestamoReactivado()
                )
                _uiState.update { it.copy(incobrable = null) }
                mostrarDetalleActualizado(actualizado)
            },
            onError = { e ->
                errorConfirmacion(e, "No se pudo actualizar el pr\u00e9stamo") { s, c -> s.copy(incobrable = c) }
            },
            onOcupado = {
                _uiState.update {
                    it.copy(incobrable = ConfirmacionPrestamoState(error = "Hay otra operaci\u00f3n en curso"))
                }
            },
        ) {
            // Sends the toggle for the loan shown when confirmation was pressed.
            repository.marcarIncobrable(detalle.id, marcar)
        }
    }

    fun abrirDialogAnular() {
        // Needs void permission, a loaded detail and no running request. Otherwise the call does
        // nothing.
        if (puedeAnular && _uiState.value.detalle != null && !bloqueadoPorEnvio()) {
            _uiState.update { it.copy(anular = ConfirmacionPrestamoState()) }
        }
    }

    fun cerrarDialogAnular() {
        // No se cierra mientras la anulación está en curso.
        if (_uiState.value.anular?.isSubmitting == true) return
        _uiState.update { it.copy(anular = null) }
    }

    fun confirmarAnular() {
        // Voids the selected loan. Without a selection, nothing happens.
        val id = _uiState.value.selectedId ?: return
        if (_uiState.value.anular?.isSubmitting == true) return

        // While isSubmitting is true, bloqueadoPorEnvio blocks cerrarPanel, so on success anular
        // is cleared before the panel is closed.
        _uiState.update { it.copy(anular = ConfirmacionPrestamoState(isSubmitting = true)) }

        // A voided loan has no detail to show, so success closes the panel and reloads the list
        // and summary instead of calling mostrarDetalleActualizado.
        ejecutarOperacion(
            mostrarLoading = true,
            clave = "anularPrestamo",
            onSuccess = {
                avisar(OverlayMessages.prestamoAnulado())
                _uiState.update { it.copy(anular = null) }
                cerrarPanel()
                refresh()
            },
            onError = { e ->
                errorConfirmacion(e, "No se pudo anular el pr\u00e9stamo") { s, c -> s.copy(anular = c) }
            },
            onOcupado = {
                _uiState.update {
                    it.copy(anular = ConfirmacionPrestamoState(error = "Hay otra operaci\u00f3n en curso"))
                }
            },
        ) {
            // Uses the id captured before the request, so a later change of selection does not
            // change which loan is voided.
            repository.anular(id)
        }
    }
}
