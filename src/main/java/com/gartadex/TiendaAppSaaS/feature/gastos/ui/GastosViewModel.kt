/*
 * Drives the expenses screen. One MutableStateFlow of GastosUiState holds the paged list, the
 * filters, the selected expense's detail, the void dialog, the create/edit form and the export
 * flags, and the public methods change it through update. Every backend call goes through
 * ejecutarOperacion. List and detail loads carry generation tickets, so a reply that arrives after
 * a newer request, or after the panel closed, is dropped. Create and void keep one idempotency key
 * across failed retries. After a successful write the detail is shown or reloaded and refresh
 * reloads the list, while an export hands its bytes out through a buffered channel and stays
 * marked as running until archivoGuardado reports the save.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.AnularGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.EditarGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.PagoGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoRepository
import com.gartadex.TiendaAppSaaS.feature.gastos.model.EstadoGasto
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import kotlin.uuid.Uuid

/** ViewModel del módulo Gastos: lista, detalle, alta, edición, anulación y exportación. */
class GastosViewModel(
    private val repository: GastoRepository,
    private val fuenteDineroRepository: FuenteDineroRepository,
    private val sessionManager: SessionManager,
    private val preferencias: PreferenciasListado? = null,
    private val uiMessageBus: UiMessageBus? = null,
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {

    /**
     * The initial page size is the saved GASTOS preference. It falls back to the list's default
     * when no preferencias is injected or the stored value is null. hoy is read once from the
     * injected clock at construction.
     */
    private val _uiState = MutableStateFlow(
        GastosUiState(
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.GASTOS)
                ?: ListadoPaginado.GASTOS.porDefecto,
            hoy = ahora().date,
        ),
    )
    val uiState: StateFlow<GastosUiState> = _uiState.asStateFlow()

    /**
     * The channel is buffered, so send in the export success handler does not wait for a collector
     * while there is room. Through receiveAsFlow, each file goes to a single collector.
     */
    private val exportaciones = Channel<ArchivoGastos>(Channel.BUFFERED)
    val archivoExportado: Flow<ArchivoGastos> = exportaciones.receiveAsFlow()

    /**
     * The flag is set before the permission check, so a user without view rights is not re-checked
     * on later entries. Filter changes and refresh do not consult it.
     */
    private var cargaInicialEjecutada = false
    private var listaGeneracion = 0 // invalida respuestas viejas de `cargar`
    private var detalleGeneracion = 0 // invalida respuestas viejas de `cargarDetalle`
    /**
     * Idempotency key of the pending create. guardarCrear creates it lazily and it survives failed
     * attempts. abrirCrear resets it, and so does a successful registration.
     */
    private var crearKey: String? = null

    /**
     * This is a getter, so the session is queried on every read rather than once. It needs one of
     * the three listed roles together with GASTOS_VER.
     */
    val puedeVer: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            arrayOf(AppRole.ADMIN, AppRole.GERENTE, AppRole.SUPERVISOR),
            arrayOf(AppPermission.GASTOS_VER),
        )

    /**
     * Create, edit and void each check one permission only, without the role list that puedeVer
     * uses.
     */
    val puedeCrear: Boolean get() = sessionManager.hasPermission(AppPermission.GASTOS_CREAR)

    val puedeEditar: Boolean get() = sessionManager.hasPermission(AppPermission.GASTOS_EDITAR)

    val puedeAnular: Boolean get() = sessionManager.hasPermission(AppPermission.GASTOS_ANULAR)

    /** Exportar requiere poder ver. */
    val puedeExportar: Boolean get() = puedeVer

    /** Avisos efímeros a la capa global de overlays. */
    private fun avisar(mensaje: UiMessage) {
        // With no bus injected, the message is silently dropped.
        uiMessageBus?.emit(mensaje)
    }

    /** Entrada de listas/detalle → carga una sola vez. */
    fun cargarSiEsNecesario() {
        // Only the first call does anything. Without view rights the state is marked sinPermiso
        // and no request is sent.
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        cargar(0)
    }

    fun cambiarPageSize(nuevo: Int) {
        // Picking the current size does nothing. A new size is saved in the background and the
        // list restarts at page 0, since the old page number may not exist at the new size.
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.GASTOS, nuevo) }
        cargar(0)
    }

    /**
     * This only stores the text and triggers no load.
     */
    fun updateBusqueda(texto: String) = _uiState.update { it.copy(busqueda = texto) }

    fun cambiarTab(tab: GastoFiltroTab) {
        // Re-selecting the active tab does nothing. A real change reloads from page 0.
        if (tab == _uiState.value.filtroTab) return
        _uiState.update { it.copy(filtroTab = tab) }
        cargar(0)
    }

    // region Filtros avanzados

    fun abrirFiltroAvanzado() {
        // The draft is seeded from the applied filters. Dialog edits stay separate until
        // aplicarFiltroAvanzado, and closing the dialog drops them because the next open reseeds
        // the draft.
        _uiState.update {
            it.copy(
                mostrarFiltroAvanzado = true,
                filtroDraft = GastoFiltroDraft(
                    estado = it.filtroEstado,
                    clasificacionId = it.filtroClasificacionId,
                    cuentaId = it.filtroCuentaId,
                    desde = it.filtroDesde,
                    hasta = it.filtroHasta,
                ),
            )
        }
        // The classification and account pickers in the dialog need the catalog. The call returns
        // early when the catalog is already there or loading.
        cargarCuentasContables()
    }

    /** Carga el catálogo contable si aún no está cargado ni en curso. */
    fun cargarCuentasContables() {
        val s = _uiState.value
        // This returns early while a load is in flight or once the catalog is non-empty. An empty
        // reply leaves clasificaciones empty, so a later call fetches again.
        if (s.isCargandoCuentas || s.clasificaciones.isNotEmpty()) return
        _uiState.update { it.copy(isCargandoCuentas = true, cuentasError = null) }
        ejecutarOperacion(
            mutation = false, // lectura: no toma el guard de escritura
            clave = "cuentasContablesGasto",
            operacion = { repository.listarCuentasContables() },
            onExito = { clasificaciones -> _uiState.update { it.copy(clasificaciones = clasificaciones) } },
            onError = { ex ->
                _uiState.update {
                    // A blank backend message is replaced by a fixed text.
                    it.copy(cuentasError = ex.mensaje.ifBlank { "No se pudo cargar el catálogo contable." })
                }
            },
            onFinally = { _uiState.update { it.copy(isCargandoCuentas = false) } },
        )
    }

    fun cerrarFiltroAvanzado() = _uiState.update { it.copy(mostrarFiltroAvanzado = false) }

    fun updateFiltroDraft(draft: GastoFiltroDraft) = _uiState.update { it.copy(filtroDraft = draft) }

    fun aplicarFiltroAvanzado() {
        val d = _uiState.value.filtroDraft
        // All draft fields become the applied filters at once, the dialog closes, and the list
        // restarts at page 0.
        _uiState.update {
            it.copy(
                filtroEstado = d.estado,
                filtroClasificacionId = d.clasificacionId,
                filtroCuentaId = d.cuentaId,
                filtroDesde = d.desde,
                filtroHasta = d.hasta,
                mostrarFiltroAvanzado = false,
            )
        }
        cargar(0)
    }

    fun limpiarFiltrosAvanzados() {
        // Unlike quitarFiltro, this also clears the search text, and the draft goes back to its
        // defaults.
        _uiState.update {
            it.copy(
                busqueda = "",
                filtroEstado = null,
                filtroClasificacionId = null,
                filtroCuentaId = null,
                filtroDesde = null,
                filtroHasta = null,
                mostrarFiltroAvanzado = false,
                filtroDraft = GastoFiltroDraft(),
            )
        }
        cargar(0)
    }

    fun quitarFiltro(campo: GastoFiltroCampo) {
        _uiState.update {
            when (campo) {
                // The date chip covers both ends of the range together.
                GastoFiltroCampo.FECHA -> it.copy(filtroDesde = null, filtroHasta = null)
                GastoFiltroCampo.ESTADO -> it.copy(filtroEstado = null)
                // Removing the classification also drops the account, which is a sub-filter of the
                // chosen classification.
                GastoFiltroCampo.CLASIFICACION ->
                    it.copy(filtroClasificacionId = null, filtroCuentaId = null)
                GastoFiltroCampo.CUENTA -> it.copy(filtroCuentaId = null)
            }
        }
        cargar(0)
    }

    // endregion

    fun cargarPagina(page: Int) {
        // Negative pages are ignored. No upper bound is checked here.
        if (page < 0) return
        cargar(page)
    }

    fun refresh() {
        // This reloads the current page number. It is skipped without view rights and while a list
        // load is running, so a refresh requested after a write can be lost if a load is already
        // in progress.
        if (!puedeVer || _uiState.value.isLoading) return
        cargar(_uiState.value.page.number)
    }

    private fun cargar(page: Int) {
        // Each call takes a new ticket, and the callbacks of older in-flight loads compare their
        // captured ticket and bail out. Example: cargar(0) takes ticket 4 and a tab change then
        // takes 5. A late reply for ticket 4 leaves page, error and isLoading untouched.
        val ticket = ++listaGeneracion
        // The state is captured once, so the request, the page size and the recorded query all
        // come from one snapshot even if the user edits filters while it runs.
        val estadoActual = _uiState.value
        val consultaFiltro = estadoActual.consulta()
        // Query text plus page size identifies what a loaded page belongs to. manejarErrorLista
        // compares this pair with listaConsulta.
        val consulta = consultaFiltro.toString() to estadoActual.pageSize
        _uiState.update { it.copy(isLoading = true, error = null) }
        // Por clasificación contable: garantiza el catálogo en caché (para el subfiltro de
        // cuenta). NO bloquea la carga de la lista.
        if (consultaFiltro.clasificacionContableId != null) cargarCuentasContables()
        // On success, listaConsulta records which query produced the rows and any earlier
        // sinPermiso is cleared. Only the newest ticket may clear isLoading in the finally
        // handler.
        ejecutarOperacion(
            mutation = false, // lectura: no toma el guard de escritura
            clave = "listarGastos",
            operacion = { repository.listarPaginado(consultaFiltro, page, estadoActual.pageSize) },
            onExito = { pagina ->
                if (ticket != listaGeneracion) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        page = pagina,
                        listaConsulta = consulta,
                        cargado = true,
                        isLoading = false,
                        error = null,
                        sinPermiso = false,
                    )
                }
            },
            onError = { ex ->
                if (ticket != listaGeneracion) return@ejecutarOperacion
                manejarErrorLista(ex, consulta)
            },
            onFinally = {
                if (ticket == listaGeneracion) _uiState.update { it.copy(isLoading = false) }
            },
        )
    }

    private fun manejarErrorLista(ex: BackendException, consulta: Pair<String, Int>) {
        // A plan-limit error shows the dialog and still falls through to the inline error. A 403
        // only sets sinPermiso and stops, leaving the error untouched.
        if (ex.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(ex)
        } else if (ex.statusCode == 403) {
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        val msg = ex.mensaje.ifBlank { "No se pudo cargar la lista" }
        _uiState.update {
            // If the failed query equals the one already shown, the old rows stay and only the
            // error is set. Otherwise the page is emptied and cargado reset, so rows from other
            // filters are not shown under the new ones. Example: tab A is loaded and then tab B
            // fails, which clears the list.
            if (it.listaConsulta == consulta) {
                it.copy(error = msg)
            } else {
                it.copy(page = PageResponse(), listaConsulta = null, cargado = false, error = msg)
            }
        }
    }

    // region Exportación

    fun exportar(formato: ExportFormato) {
        val estado = _uiState.value
        // A second export is ignored while one is running. The query is built from the state
        // captured here, not from the state at the moment the reply arrives.
        if (estado.isExportando || !puedeExportar) return
        // This records whether the file reached the channel. Once it has, the finally handler
        // leaves isExportando true and the export only ends when the UI calls archivoGuardado.
        var entregado = false
        _uiState.update { it.copy(isExportando = true, aviso = null) }
        // The file name uses a yyyyMMdd_HHmmss stamp from the injected clock. month.ordinal is
        // zero-based, so ordinal 2 becomes 03. Every part except the year is padded to two digits,
        // and any format other than PDF gets the xlsx extension. entregado is only set after send
        // returns.
        ejecutarOperacion(
            mutation = false, // lectura: no toma el guard de escritura
            clave = "exportarGastos",
            operacion = { repository.exportar(formato.name, estado.consulta()) },
            onExito = { bytes ->
                val t = ahora()
                val stamp = "${t.year}${d2(t.month.ordinal + 1)}${d2(t.day)}_" +
                    "${d2(t.hour)}${d2(t.minute)}${d2(t.second)}"
                val ext = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                exportaciones.send(ArchivoGastos(bytes, "export_gastos_$stamp.$ext", formato))
                entregado = true
            },
            onError = { ex ->
                if (ex.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(ex)
                _uiState.update {
                    // The backend message is embedded as-is, so a blank message yields just the
                    // prefix.
                    it.copy(aviso = AvisoArchivo.Error("Error al exportar: ${ex.mensaje}"))
                }
            },
            onFinally = { if (!entregado) _uiState.update { it.copy(isExportando = false) } },
        )
    }

    /**
     * Pads to at least two characters. Wider numbers are kept whole.
     */
    private fun d2(n: Int) = n.toString().padStart(2, '0')

    /**
     * The UI calls this after writing the file. An error wins over a name, and with neither the
     * notice is cleared. Either way the export ends.
     */
    fun archivoGuardado(nombre: String?, error: String? = null) {
        _uiState.update {
            it.copy(
                isExportando = false,
                aviso = when {
                    error != null -> AvisoArchivo.Error(error)
                    nombre != null -> AvisoArchivo.Listo(nombre)
                    else -> null
                },
            )
        }
    }

    fun cerrarAvisoExportacion() = _uiState.update { it.copy(aviso = null) }

    // endregion

    fun seleccionar(id: Long) {
        // Re-selecting the expense already open in detail mode does not reload it.
        if (_uiState.value.selectedId == id && _uiState.value.panelMode == GastoPanelMode.DETALLE) return
        _uiState.update { it.copy(selectedId = id, panelMode = GastoPanelMode.DETALLE) }
        cargarDetalle(id, recargar = false)
    }

    fun cerrarPanel() {
        val estado = _uiState.value
        // Closing is refused while a void or a save is submitting, so their handlers still find
        // the panel state they update.
        if (estado.anular?.isSubmitting == true || estado.isSubmitting) return
        // Bumping the generation makes any in-flight detail load discard its reply, so a late
        // response cannot refill the closed panel.
        detalleGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                panelMode = GastoPanelMode.NONE,
                detalle = null,
                isDetalleLoading = false,
                errorDetalle = null,
                anular = null,
                gastoEnEdicion = null,
                isConfirmando = false,
            )
        }
    }

    fun refreshDetalle() {
        // A reload needs a selected id and no detail load already running.
        val id = _uiState.value.selectedId ?: return
        if (_uiState.value.isDetalleLoading) return
        cargarDetalle(id, recargar = true)
    }

    private fun cargarDetalle(id: Long, recargar: Boolean) {
        // This uses the same ticket scheme as cargar. On a reload of the same id the current
        // detail stays visible while fetching. A different id clears it, so another expense's data
        // never shows under the new selection.
        val ticket = ++detalleGeneracion
        _uiState.update {
            it.copy(
                detalle = if (recargar && it.detalle?.id == id) it.detalle else null,
                isDetalleLoading = true,
                errorDetalle = null,
            )
        }
        ejecutarOperacion(
            mutation = false, // lectura: no toma el guard de escritura
            clave = "detalleGasto",
            operacion = { repository.obtenerPorId(id) },
            onExito = { detalle ->
                if (ticket != detalleGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(detalle = detalle, isDetalleLoading = false, errorDetalle = null) }
            },
            onError = { ex ->
                if (ex.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(ex)
                if (ticket != detalleGeneracion) return@ejecutarOperacion
                _uiState.update {
                    // The plan-limit dialog is shown before the ticket check, so it also appears
                    // for stale replies. The error text itself is only stored for the current
                    // ticket.
                    it.copy(errorDetalle = ex.mensaje.ifBlank { "No se pudo cargar el gasto" })
                }
            },
            onFinally = {
                if (ticket == detalleGeneracion) _uiState.update { it.copy(isDetalleLoading = false) }
            },
        )
    }

    // region Anular gasto

    fun abrirAnular() {
        val detalle = _uiState.value.detalle ?: return
        // Voiding is only offered with permission and for a loaded expense whose state maps to
        // REGISTRADO.
        if (!puedeAnular || EstadoGasto.from(detalle.estado) != EstadoGasto.REGISTRADO) return
        _uiState.update { it.copy(anular = AnularGastoDialogState()) }
    }

    fun cerrarAnular() {
        // The dialog cannot be closed while its request is submitting.
        if (_uiState.value.anular?.isSubmitting == true) return
        _uiState.update { it.copy(anular = null) }
    }

    fun updateMotivoAnulacion(motivo: String) {
        // Typing clears both the field error and the request error. If the dialog is closed, this
        // does nothing.
        _uiState.update { it.copy(anular = it.anular?.copy(motivo = motivo, motivoError = null, error = null)) }
    }

    fun confirmarAnulacion() {
        val dialogo = _uiState.value.anular ?: return
        if (dialogo.isSubmitting) return
        val gastoId = _uiState.value.selectedId ?: return
        // The trimmed motive is what gets sent. A motive that is blank after trimming is rejected
        // locally with no request.
        val motivo = dialogo.motivo.trim()
        if (motivo.isBlank()) {
            _uiState.update { it.copy(anular = dialogo.copy(motivoError = "El motivo es obligatorio")) }
            return
        }
        // La misma key se mantiene entre reintentos → el backend deduplica.
        val key = dialogo.idempotencyKey ?: Uuid.random().toString()
        // The key is stored inside the dialog state, so a retry after an error reads it back.
        // Closing the dialog discards it, and the next attempt gets a new key.
        _uiState.update {
            it.copy(anular = dialogo.copy(isSubmitting = true, error = null, idempotencyKey = key))
        }
        // There is no finally handler here. Success removes the dialog, reloads the detail in
        // place and refreshes the list, while error and busy each reset isSubmitting themselves so
        // the dialog stays open for a retry.
        ejecutarOperacion(
            mutation = true,
            clave = "anularGasto",
            operacion = { repository.anularGasto(key, gastoId, AnularGastoRequest(motivo)) },
            onExito = {
                _uiState.update { it.copy(anular = null) }
                avisar(OverlayMessages.exitoOperacion("Gasto anulado correctamente"))
                cargarDetalle(gastoId, recargar = true)
                refresh()
            },
            onError = { ex ->
                if (ex.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(ex)
                val msg = ex.mensaje.ifBlank { "No se pudo anular el gasto" }
                _uiState.update { it.copy(anular = it.anular?.copy(isSubmitting = false, error = msg)) }
                avisar(OverlayMessages.errorOperacion(msg))
            },
            onBusy = {
                _uiState.update {
                    // On busy, the dialog keeps its motive and key and only shows that another
                    // operation is running.
                    it.copy(anular = it.anular?.copy(isSubmitting = false, error = "Hay otra operación en curso"))
                }
            },
        )
    }

    // endregion

    // region Alta de gasto y consumo interno

    fun abrirCrear() {
        // A new create always starts without an idempotency key and with a form dated today from
        // the injected clock. Both catalogs are requested for the pickers.
        if (!puedeCrear) return
        crearKey = null
        _uiState.update {
            it.copy(
                panelMode = GastoPanelMode.CREAR,
                form = GastoFormState(fechaGasto = ahora().date.toString()),
                gastoEnEdicion = null,
                errorFormulario = null,
                isConfirmando = false,
            )
        }
        cargarCuentasContables()
        cargarFuentesDinero()
    }

    fun abrirConsumoInterno() {
        // This is not opened while a save is submitting. It clears any expense in edit and the
        // form error.
        if (_uiState.value.isSubmitting) return
        _uiState.update {
            it.copy(panelMode = GastoPanelMode.CONSUMO_INTERNO, gastoEnEdicion = null, errorFormulario = null)
        }
    }

    fun consumoInternoRegistrado(gastoId: Long) {
        // Closing first sets panelMode to NONE, so seleccionar always loads the new expense's
        // detail even if it was selected before. Then the list is refreshed.
        _uiState.update { it.copy(panelMode = GastoPanelMode.NONE) }
        seleccionar(gastoId)
        refresh()
    }

    // endregion

    // region Edición de gasto

    fun abrirEditar() {
        // Editing needs a selected expense and permission. The form is reset and a fresh copy is
        // fetched instead of reusing the shown detail.
        val id = _uiState.value.selectedId ?: return
        if (!puedeEditar) return
        _uiState.update {
            it.copy(
                panelMode = GastoPanelMode.EDITAR,
                form = GastoFormState(),
                gastoEnEdicion = null,
                isLoadingEdicion = true,
                errorEdicion = null,
                errorFormulario = null,
            )
        }
        ejecutarOperacion(
            mutation = false, // lectura: no toma el guard de escritura
            clave = "gastoParaEditar",
            operacion = { repository.obtenerPorId(id) },
            onExito = { detalle ->
                _uiState.update {
                    // If the user left edit mode or selected another expense while this fetch ran,
                    // the reply is ignored, so it cannot overwrite the current form.
                    if (it.panelMode != GastoPanelMode.EDITAR || it.selectedId != id) it
                    else it.copy(form = detalle.toEditFormState(), gastoEnEdicion = detalle)
                }
                // Sólo los gastos que no son de especie necesitan el catálogo contable.
                if (!detalle.tipo.esEspecie) cargarCuentasContables()
            },
            onError = { ex ->
                if (ex.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(ex)
                _uiState.update {
                    // This load has no ticket, so the error is stored even if the panel changed
                    // meanwhile.
                    it.copy(errorEdicion = ex.mensaje.ifBlank { "No se pudo cargar el gasto" })
                }
            },
            onFinally = { _uiState.update { it.copy(isLoadingEdicion = false) } },
        )
    }

    /** Reintenta cargar el gasto a editar (vuelve a estado de carga y refetcha). */
    fun reintentarEdicion() = abrirEditar()

    /**
     * Returns to the detail when an expense is selected, otherwise closes the panel. The form
     * contents themselves are kept.
     */
    fun cancelarFormulario() {
        if (_uiState.value.isSubmitting) return
        _uiState.update {
            it.copy(
                panelMode = if (it.selectedId != null) GastoPanelMode.DETALLE else GastoPanelMode.NONE,
                gastoEnEdicion = null,
                errorFormulario = null,
                mostrarDialogCuenta = false,
                isConfirmando = false,
                mostrarSelectorFuente = false,
            )
        }
    }

    fun cargarFuentesDinero() {
        val estado = _uiState.value
        // This uses the same load-once guard as the catalog. An empty list fetches again on the
        // next call.
        if (estado.isCargandoFuentes || estado.fuentesDinero.isNotEmpty()) return
        _uiState.update { it.copy(isCargandoFuentes = true, fuentesError = null) }
        // A 403 gets its own fixed message instead of the backend text.
        ejecutarOperacion(
            mutation = false, // lectura: no toma el guard de escritura
            clave = "fuentesGasto",
            operacion = { fuenteDineroRepository.listarActivas() },
            onExito = { fuentes -> _uiState.update { it.copy(fuentesDinero = fuentes) } },
            onError = { ex ->
                val mensaje = if (ex.statusCode == 403) {
                    "No tienes permiso para ver las fuentes de dinero."
                } else {
                    ex.mensaje.ifBlank { "No se pudieron cargar las fuentes de dinero." }
                }
                _uiState.update { it.copy(fuentesError = mensaje) }
            },
            onFinally = { _uiState.update { it.copy(isCargandoFuentes = false) } },
        )
    }

    fun updateForm(transform: (GastoFormState) -> GastoFormState) {
        // Any form change clears the form-level error. Field errors are whatever the transform
        // leaves.
        _uiState.update { it.copy(form = transform(it.form), errorFormulario = null) }
    }

    fun abrirDialogCuenta() =
        _uiState.update { it.copy(mostrarDialogCuenta = true, mostrarDialogSubcuenta = false) }

    /**
     * Both dialogs share mostrarDialogCuenta. The sub-account variant additionally raises
     * mostrarDialogSubcuenta, and closing clears both flags.
     */
    fun abrirDialogSubcuenta() =
        _uiState.update { it.copy(mostrarDialogCuenta = true, mostrarDialogSubcuenta = true) }

    fun cerrarDialogCuenta() =
        _uiState.update { it.copy(mostrarDialogCuenta = false, mostrarDialogSubcuenta = false) }

    fun seleccionarCuenta(
        clasificacionId: Short,
        clasificacionNombre: String,
        cuentaId: Int,
        cuentaNombre: String,
    ) {
        // Classification and account are set together, the account error is cleared, and both
        // dialog flags are lowered.
        _uiState.update {
            it.copy(
                form = it.form.copy(
                    clasificacionId = clasificacionId,
                    clasificacionNombre = clasificacionNombre,
                    cuentaContableId = cuentaId,
                    cuentaContableNombre = cuentaNombre,
                    cuentaContableError = null,
                ),
                mostrarDialogCuenta = false,
                mostrarDialogSubcuenta = false,
            )
        }
    }

    fun abrirSelectorFuente(pagoIndex: Int) {
        // Remembers which payment row will receive the chosen source, then makes sure the source
        // list is loaded.
        _uiState.update { it.copy(mostrarSelectorFuente = true, pagoIndexEditando = pagoIndex) }
        cargarFuentesDinero()
    }

    fun cerrarSelectorFuente() = _uiState.update { it.copy(mostrarSelectorFuente = false) }

    /** Una misma fuente de dinero no puede cubrir dos pagos del mismo gasto. */
    fun seleccionarFuenteEnPago(fuente: FuenteDineroComboResponse) {
        val index = _uiState.value.pagoIndexEditando
        // A negative row index is ignored.
        if (index < 0) return
        val pagosActuales = _uiState.value.form.pagos
        // Only the other rows are compared by id, so the edited row may keep its own source.
        // Example: with rows [A, B], editing row 1 and picking A is rejected, while picking B is
        // accepted.
        val yaEnUso = pagosActuales.indices.any { i ->
            i != index && pagosActuales[i].fuenteDineroId == fuente.id
        }
        if (yaEnUso) {
            avisar(OverlayMessages.errorOperacion("\"${fuente.nombre}\" ya está seleccionada en otro pago. Elige una fuente diferente."))
            return
        }
        _uiState.update { state ->
            val pagos = state.form.pagos.toMutableList()
            // An index past the end leaves the rows unchanged but still closes the selector.
            if (index < pagos.size) {
                pagos[index] = pagos[index].copy(
                    fuenteDineroId = fuente.id,
                    fuenteDineroNombre = fuente.nombre,
                    fuenteError = null,
                )
            }
            state.copy(form = state.form.copy(pagos = pagos), mostrarSelectorFuente = false)
        }
    }

    fun intentarGuardar() {
        val estado = _uiState.value
        // Nothing is saved while submitting or while the expense to edit is still loading.
        if (estado.isSubmitting || estado.isLoadingEdicion) return
        val editando = estado.gastoEnEdicion
        // En edición la operativa ya está fijada: se valida únicamente el bloque metadata.
        if (estado.panelMode == GastoPanelMode.EDITAR) {
            // Edit mode without a loaded expense, for example after a failed fetch, does nothing.
            if (editando == null) return
            val validado = estado.form.validarEdicion()
            _uiState.update { it.copy(form = validado) }
            // In edit mode a valid form is saved at once, with no confirmation step.
            if (validado.esValidoEdicion()) guardarEditar(editando, validado)
            return
        }
        // The validated form is written back so field errors appear. A valid create form only
        // opens the confirmation, and confirmarRegistro sends it.
        val validado = estado.form.validar()
        _uiState.update { it.copy(form = validado) }
        if (validado.esValido()) _uiState.update { it.copy(isConfirmando = true) }
    }

    fun cerrarDialogConfirmacion() = _uiState.update { it.copy(isConfirmando = false) }

    fun confirmarRegistro() {
        // The form is sent as it stands in state now, without validating it again.
        _uiState.update { it.copy(isConfirmando = false) }
        guardarCrear(_uiState.value.form)
    }

    private fun guardarCrear(form: GastoFormState) {
        if (_uiState.value.isSubmitting) return
        // Without an account, this returns before isSubmitting is set, so nothing needs undoing.
        val cuentaId = form.cuentaContableId ?: return
        // La misma key se mantiene entre reintentos → el backend deduplica.
        val key = crearKey ?: Uuid.random().toString().also { crearKey = it }
        // Optional texts are trimmed and sent as null when blank, while the description is trimmed
        // and always sent. Payment rows without a money source are left out, and cent amounts are
        // converted with centavosADecimal.
        val request = RegistrarGastoRequest(
            cuentaContableId = cuentaId,
            proveedorDescripcion = form.proveedorDescripcion.trim().ifBlank { null },
            descripcion = form.descripcion.trim(),
            observacion = form.observacion.trim().ifBlank { null },
            referenciaExterna = form.referenciaExterna.trim().ifBlank { null },
            fechaGasto = form.fechaGasto,
            pagos = form.pagos.mapNotNull { pago ->
                pago.fuenteDineroId?.let { fuenteId ->
                    PagoGastoRequest(
                        fuenteDineroId = fuenteId,
                        metodoPago = pago.metodoPago.name,
                        monto = centavosADecimal(pago.montoCents),
                        referenciaPago = pago.referenciaPago.trim().ifBlank { null },
                        observacion = pago.observacion.trim().ifBlank { null },
                    )
                }
            },
        )
        // While isSubmitting is set, repeated saves and closing the panel or form are refused,
        // until the finally handler clears it.
        _uiState.update { it.copy(isSubmitting = true, errorFormulario = null) }
        // On success the key is cleared, so the next expense gets a new one. On error or busy it
        // is kept, so a retry sends the same key.
        ejecutarOperacion(
            mutation = true,
            clave = "registrarGasto",
            operacion = { repository.registrarGasto(key, request) },
            onExito = { detalle ->
                crearKey = null
                avisar(OverlayMessages.exitoOperacion("Gasto registrado correctamente"))
                mostrarGuardado(detalle)
            },
            onError = { ex -> errorAlGuardar(ex, "No se pudo registrar el gasto") },
            onFinally = { _uiState.update { it.copy(isSubmitting = false) } },
            onBusy = { _uiState.update { it.copy(errorFormulario = "Hay otra operación en curso") } },
        )
    }

    /**
     * Guarda SÓLO los cambios de metadata.
     * La cuenta contable sólo se envía si cambió y el gasto no es de especie.
     */
    private fun guardarEditar(editando: GastoDetalleResponse, form: GastoFormState) {
        if (_uiState.value.isSubmitting) return
        val cuentaNueva = form.cuentaContableId
        // The account is sent only when the form has one, the expense is not in kind, and it
        // differs from the stored account. Otherwise null is sent. Example: stored 12 and form 12
        // sends null, while form 15 on a non-kind expense sends 15.
        val cambioCuenta = cuentaNueva != null &&
            !editando.tipo.esEspecie &&
            cuentaNueva != editando.cuentaContableId
        val request = EditarGastoRequest(
            descripcion = form.descripcion.trim(),
            observacion = form.observacion.trim().ifBlank { null },
            proveedorDescripcion = form.proveedorDescripcion.trim().ifBlank { null },
            referenciaExterna = form.referenciaExterna.trim().ifBlank { null },
            cuentaContableId = if (cambioCuenta) cuentaNueva else null,
        )
        _uiState.update { it.copy(isSubmitting = true, errorFormulario = null) }
        // Unlike create and void, editing passes no idempotency key.
        ejecutarOperacion(
            mutation = true,
            clave = "editarGasto",
            operacion = { repository.editarGasto(editando.id, request) },
            onExito = { actualizado ->
                avisar(OverlayMessages.exitoOperacion("Gasto actualizado correctamente"))
                mostrarGuardado(actualizado)
            },
            onError = { ex -> errorAlGuardar(ex, "No se pudo actualizar el gasto") },
            onFinally = { _uiState.update { it.copy(isSubmitting = false) } },
            onBusy = { _uiState.update { it.copy(errorFormulario = "Hay otra operación en curso") } },
        )
    }

    /** Tras guardar, el gasto se muestra en el panel de detalle y se refresca la lista. */
    private fun mostrarGuardado(detalle: GastoDetalleResponse) {
        // Bumping the generation stops in-flight detail loads from replacing the detail just taken
        // from the save response.
        detalleGeneracion++
        _uiState.update {
            it.copy(
                panelMode = GastoPanelMode.DETALLE,
                selectedId = detalle.id,
                detalle = detalle,
                isDetalleLoading = false,
                errorDetalle = null,
                form = GastoFormState(),
                gastoEnEdicion = null,
                errorFormulario = null,
            )
        }
        // refresh is skipped if a list load is already running.
        refresh()
    }

    private fun errorAlGuardar(ex: BackendException, porDefecto: String) {
        // Plan-limit errors also show the dialog. Every error sets the form error and posts an
        // overlay message, with the given default when the backend message is blank.
        if (ex.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(ex)
        val msg = ex.mensaje.ifBlank { porDefecto }
        _uiState.update { it.copy(errorFormulario = msg) }
        avisar(OverlayMessages.errorOperacion(msg))
    }

    // endregion
}
