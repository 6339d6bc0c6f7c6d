/*
 * Backs the combo screen: a paginated list filtered by tab, a side panel with one combo's detail
 * or change history, a dialog that deactivates or reactivates it, and an editor for fixed combos
 * and for open (surtido) combos built from levels of figures. All screen data lives in one
 * CombosUiState inside a MutableStateFlow and is replaced through copy on each action. Backend
 * work runs through ejecutarOperacion or viewModelScope coroutines. Four generation counters tag
 * list, detail, history and edit loads so only the newest response is applied. Saving validates
 * the form, sends a create or update request, then reopens the detail, reloads the list and
 * uploads any pending image.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.ActualizarComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.ComboDetalleItemRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.CrearComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.FiguraNivelRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.NivelComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboRepository
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboTipo
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.PresentacionLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto.ui.generarEan13
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.LocalDate
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.agruparHistorial

/**
 * The last four dependencies are optional. Without productoSync the product picker, thumbnails and
 * photo lookups return early. Without configuracionVentas no sales tiers load. Without
 * preferencias the default page size is used and changes are not stored. Without uiMessageBus
 * every notice sent through avisar is dropped.
 */
class CombosViewModel(
    private val repository: ComboRepository,
    private val unidadRepository: UnidadMedidaRepository,
    private val sessionManager: SessionManager,
    private val productoSync: ProductoSyncRepository? = null,
    private val configuracionVentas: ConfiguracionVentasRepository? = null,
    private val preferencias: PreferenciasListado? = null,
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {
    /**
     * The first page size comes from the stored preference for the COMBOS listing. It falls back
     * to that listing's default when there is no preferencias or the preference yields null.
     */
    private val _uiState = MutableStateFlow(
        CombosUiState(pageSize = preferencias?.tamanoPagina(ListadoPaginado.COMBOS) ?: ListadoPaginado.COMBOS.porDefecto)
    )

    /**
     * Read-only view for the UI. Every write goes through _uiState.update, so each change is
     * applied to the latest state rather than to a stale copy.
     */
    val uiState: StateFlow<CombosUiState> = _uiState.asStateFlow()

    /**
     * Set on the first cargarSiEsNecesario call, even when the user lacks view permission, so the
     * initial load or denial happens once per ViewModel.
     */
    private var cargaInicialEjecutada = false

    /**
     * Guards cargarConfiguracion so the sales configuration is fetched once. It is reset to false
     * on failure, so the next editor opening tries again.
     */
    private var configuracionCargada = false

    /**
     * Becomes true on the first abrirSelectorProducto call that reaches the sync step. Later
     * openings only search locally unless refrescarProductosSelector is called directly.
     */
    private var selectorSincronizado = false

    /**
     * Pending debounced search. Each new query and closing the selector cancel it, so only the
     * last typed text reaches buscarLocal.
     */
    private var busquedaJob: Job? = null

    // Tickets por flujo: una respuesta lenta nunca pisa el contenido que el usuario
    // ya esta mirando.
    private var listaGeneracion = 0

    /**
     * Detail ticket, bumped by cargarDetalle and cerrarPanel. A detail response, its error or its
     * loading reset applies only while its ticket still matches.
     */
    private var detalleGeneracion = 0

    /**
     * History ticket, bumped by cargarHistorial, cerrarHistorial and cerrarPanel, so leaving the
     * history view discards any reply still in flight.
     */
    private var historialGeneracion = 0

    /**
     * Editor ticket, bumped by abrirCrear, cerrarEditor, cargarEdicion and terminarGuardado.
     * cargarEdicion fills the form only if no other bump happened while it waited.
     */
    private var edicionGeneracion = 0

    // --- Permisos ---

    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_VER)

    /**
     * Each permission flag asks sessionManager again on every read instead of caching, so callers
     * get the answer for the current session.
     */
    val puedeCrear: Boolean get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_CREAR)

    val puedeEditar: Boolean get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_EDITAR)

    val puedeEliminar: Boolean get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_ELIMINAR)

    /**
     * History needs view permission plus the ADMIN or SUPERVISOR role. abrirHistorial returns
     * early without it.
     */
    val puedeVerHistorial: Boolean
        get() = puedeVer && sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.SUPERVISOR)

    /** Hay repositorio de catalogo conectado. */
    val catalogoDisponible: Boolean get() = productoSync != null

    /** Emite un aviso global si hay bus de mensajes. */
    private fun avisar(mensaje: UiMessage) {
        // With no bus the message is silently dropped.
        uiMessageBus?.emit(mensaje)
    }

    // --- Carga ---

    fun cargarSiEsNecesario() {
        // The flag is set before the permission check, so a denied user is not checked again on
        // later calls.
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        // Without view permission no request is made. The screen only gets permisoDenegado.
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
        } else {
            cargar(0)
        }
    }

    /**
     * Maps the tab to the listing's state filter: true asks for active combos, false for inactive
     * ones, and null for all of them.
     */
    private fun estadoParam(tab: ComboFiltroTab): Boolean? = when (tab) {
        ComboFiltroTab.ACTIVOS -> true
        ComboFiltroTab.INACTIVOS -> false
        ComboFiltroTab.TODOS -> null
    }

    /**
     * Loads one list page. The ticket, tab and page size are captured before the request. The
     * result, the error handling and the loading reset all apply only if no newer cargar started
     * meanwhile.
     */
    private fun cargar(page: Int) {
        // Pre-increment, so this call owns the new value. Any later cargar raises it and makes
        // this response stale.
        val ticket = ++listaGeneracion
        val stale = _uiState.value
        // The (tab, page size) pair identifies the query. It is saved as listaConsulta on success
        // and compared against on failure.
        val consulta = stale.filtroTab to stale.pageSize
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            false,
            operacion = "listarCombos",
            onSuccess = { res ->
                if (ticket == listaGeneracion) {
                    _uiState.update { it.copy(page = res, cargado = true, listaConsulta = consulta) }
                }
            },
            onError = { ex ->
                if (ticket == listaGeneracion) manejarErrorLista(ex, consulta)
            },
            onFinally = {
                if (ticket == listaGeneracion) _uiState.update { it.copy(isLoading = false) }
            },
        ) {
            // Uses the snapshot, not the live state, so the request matches the consulta recorded
            // for it even if the tab changes mid-flight.
            repository.listarPaginado(page, stale.pageSize, estadoParam(stale.filtroTab))
        }
    }

    /**
     * Handles a failed list load. A plan-limit code also opens the error dialog before the status
     * handling below.
     */
    private fun manejarErrorLista(e: BackendException, consulta: Pair<ComboFiltroTab, Int>) {
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        // A 403 marks the screen as denied instead of showing a message.
        if (e.statusCode == 403) {
            _uiState.update { it.copy(permisoDenegado = true) }
        } else {
            // A blank backend message falls back to a fixed Spanish text.
            val msg = e.mensaje.ifBlank { "No se pudieron cargar los combos" }
            _uiState.update { estado ->
                // Un fallo de la misma consulta NO destruye un grid ya cargado:
                // conserva sus datos y solo avisa.
                if (estado.listaConsulta == consulta) {
                    estado.copy(error = msg)
                } else {
                    // Example: the grid shows ACTIVOS with size 20 and the user switches to
                    // INACTIVOS. If that load fails, (INACTIVOS, 20) differs from listaConsulta
                    // (ACTIVOS, 20), so the page is emptied rather than leaving active combos
                    // under the inactive tab.
                    estado.copy(page = PageResponse(), error = msg, listaConsulta = null)
                }
            }
        }
    }

    /** Recarga manual: vuelve a cargar la pagina actual. */
    fun refresh() {
        // Ignored without permission or while a list load is running. It reuses the page number of
        // the last loaded response.
        if (!puedeVer || _uiState.value.isLoading) return
        cargar(_uiState.value.page.number)
    }

    /** Ajusta el tamano de pagina, reinicia a la primera pagina y recarga. */
    fun cambiarPageSize(size: Int) {
        // Choosing the current size is a no-op, so no request is wasted.
        if (size == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = size) }
        // Persistir la ultima opcion por tipo de listado: la proxima vez vuelve aqui.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.COMBOS, size) }
        // Restarts at page 0 because an index valid for a small page size can be past the end for
        // a larger one.
        cargar(0)
    }

    fun cargarPagina(page: Int) {
        // Negative pages are rejected, and requests during a load are ignored. No upper bound is
        // checked here.
        if (page < 0 || _uiState.value.isLoading) return
        cargar(page)
    }

    fun cambiarTab(tab: ComboFiltroTab) {
        // Reselecting the current tab does nothing. A new tab always reloads from the first page.
        if (tab == _uiState.value.filtroTab) return
        _uiState.update { it.copy(filtroTab = tab) }
        cargar(0)
    }

    /** Solo actualiza el texto de busqueda. */
    fun updateBusqueda(q: String) {
        // Only the text is stored. This method starts no request and does not reload the list.
        _uiState.update { it.copy(busqueda = q) }
    }

    // --- Seleccion ---

    /** Abre el detalle del combo, salvo que ya este abierto. */
    fun seleccionar(id: Long) {
        // Reselecting the combo already shown in DETALLE mode does nothing. The same id in another
        // mode, such as history or editor, switches back to detail and reloads it.
        val s = _uiState.value
        if (s.selectedId == id && s.panelMode == ComboPanelMode.DETALLE) return
        _uiState.update { it.copy(selectedId = id, panelMode = ComboPanelMode.DETALLE) }
        // conservar is false, so the previous combo's detail is cleared and never shown under the
        // new selection.
        cargarDetalle(id, false)
    }

    /** Recarga el panel abierto (detalle o historial) si no esta cargando ya. */
    fun refreshDetalle() {
        val s = _uiState.value
        // With nothing selected there is nothing to reload.
        val id = s.selectedId ?: return
        // Reloads only the mode currently shown, and only if that panel is not already loading.
        // The editor and empty modes ignore the request.
        when (s.panelMode) {
            ComboPanelMode.DETALLE -> if (!s.isDetalleLoading) cargarDetalle(id, true)
            ComboPanelMode.HISTORIAL -> if (!s.isHistorialLoading) cargarHistorial(id)
            else -> {}
        }
    }

    /** Carga el detalle del combo `id`. Con `conservar`, mantiene el detalle actual
     *  mientras recarga, solo si corresponde al mismo combo. */
    private fun cargarDetalle(id: Long, conservar: Boolean) {
        // A new ticket is taken first, so an older detail request that finishes later is ignored.
        val ticket = ++detalleGeneracion
        // Example: reloading combo 7 with conservar keeps the detail on screen only if it belongs
        // to 7. If combo 5 is shown, the panel empties while 7 loads.
        _uiState.update {
            it.copy(
                detalle = if (conservar) it.detalle?.takeIf { d -> d.id == id } else null,
                isDetalleLoading = true,
                detalleError = null,
            )
        }
        ejecutarOperacion(
            mostrarLoading = false,
            clave = "detalleCombo",
            onSuccess = { d ->
                if (ticket == detalleGeneracion) {
                    _uiState.update { it.copy(detalle = d, detalleError = null) }
                    // Thumbnails are requested only for the response that is applied, after the
                    // detail is stored.
                    cargarMiniaturas(d)
                }
            },
            onBackendError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                if (ticket == detalleGeneracion) {
                    // The plan-limit dialog opens even for a stale response, but the inline error
                    // is set only for the current one.
                    _uiState.update {
                        it.copy(detalleError = e.mensaje.ifBlank { "No se pudo cargar el combo" })
                    }
                }
            },
            onFinally = {
                if (ticket == detalleGeneracion) {
                    _uiState.update { it.copy(isDetalleLoading = false) }
                }
            },
        ) { repository.obtenerDetalle(id) }
    }

    /** Trae las URLs de miniatura de los productos del detalle (componentes y figuras)
     *  que aún no tienen thumb cacheado y las agrega al mapa existente.
     *
     *  Las URLs se **mergean** al mapa existente, nunca lo reemplazan, para que
     *  llamadas concurrentes no pisen los thumbs de las otras. Si falla, se ignora. */
    private fun cargarMiniaturas(d: ComboDetalleResponse) {
        // No catalog repository means no thumbnails.
        val sync = productoSync ?: return
        // Collects ids from fixed components and from every level's figures, removes duplicates,
        // then drops those already in thumbs. Example: components 3 and 4 plus figures 4 and 9,
        // with 3 cached, request only 4 and 9.
        val ids = (d.componentes.map { it.productoId } +
                d.niveles.flatMap { it.figuras.map { f -> f.productoId } })
            .distinct()
            .filter { it !in _uiState.value.thumbs } // skip ids con thumb cacheado
        // If every id is cached, no coroutine is started.
        if (ids.isEmpty()) return
        viewModelScope.launch {
            // Cancellation is rethrown so the coroutine stops with the ViewModel. Any other
            // failure becomes an empty map and leaves thumbs unchanged.
            val urls = try {
                sync.obtenerUrlsThumb(ids)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                emptyMap()
            }
            if (urls.isNotEmpty()) {
                // Merged inside update, so thumbs added by another call between the request and
                // this write are kept.
                _uiState.update { it.copy(thumbs = it.thumbs + urls) }
            }
        }
    }

    fun cerrarPanel() {
        val s = _uiState.value
        // No se cierra mientras haya un envío en curso.
        if (s.isSubmittingEstado) return
        // Likewise, the panel stays open while the form is saving.
        if (s.form.isSubmitting) return
        // Bumping both tickets makes any detail or history reply still in flight drop its result
        // instead of refilling the closed panel.
        detalleGeneracion++
        historialGeneracion++
        _uiState.update {
            it.copy(
                panelMode = ComboPanelMode.NONE, selectedId = null, detalle = null,
                historialError = null, detalleError = null,
            )
        }
    }

    // ---- Historial ----

    /** Abre el panel de historial del combo seleccionado. Requiere el historial
     *  habilitado (`puedeVerHistorial`) y un combo cargado; si no, no hace nada. */
    fun abrirHistorial() {
        // Needs a selection, a loaded detail and history permission. If any is missing, this is a
        // no-op.
        val s = _uiState.value
        val id = s.selectedId ?: return
        if (s.detalle == null) return
        if (!puedeVerHistorial) return
        _uiState.update { it.copy(panelMode = ComboPanelMode.HISTORIAL) }
        cargarHistorial(id)
    }

    /** Vuelve del historial al detalle (sin perder la selección). Invalida historiales en vuelo. */
    fun cerrarHistorial() {
        // Returning to DETALLE keeps the selection and detail. The bump stops a pending history
        // reply from touching state.
        historialGeneracion++
        _uiState.update { it.copy(panelMode = ComboPanelMode.DETALLE, isHistorialLoading = false) }
    }

    /**
     * Loads the change history for comboId, runs it through agruparHistorial before storing it,
     * and records in historialComboId which combo the list belongs to.
     */
    private fun cargarHistorial(comboId: Long) {
        val ticket = ++historialGeneracion
        _uiState.update {
            // Si el historial mostrado ya es del mismo combo se conserva hasta que
            // llegue la respuesta nueva; si es de otro (o no hay), se vacía.
            val mismoCombo = it.historialComboId == comboId
            it.copy(
                historial = if (mismoCombo) it.historial else emptyList(),
                historialComboId = if (mismoCombo) comboId else null,
                isHistorialLoading = true,
                historialError = null
            )
        }
        // The success, failure-message and loading-reset callbacks each check the ticket, so only
        // the latest history request writes state.
        ejecutarOperacion(
            operationName = "historialCombo",
            shouldApply = false,
            reportFailure = {
                if (ticket == historialGeneracion) {
                    _uiState.update { it.copy(isHistorialLoading = false) }
                }
            },
            onSuccess = { historial ->
                if (ticket == historialGeneracion) {
                    _uiState.update {
                        // The grouped entries replace the list, and loading ends in the same
                        // update.
                        it.copy(historial = agruparHistorial(historial), historialComboId = comboId, isHistorialLoading = false)
                    }
                }
            },
            failurePolicy = { e: BackendException ->
                if (ticket == historialGeneracion) {
                    _uiState.update { it.copy(historialError = e.mensaje) }
                }
            },
            block = { repository.listarHistorial(comboId) }
        )
    }

    // Solo abre el diálogo si hay combo cargado y la acción procede según su
    // estado y los permisos.
    fun abrirCambioEstado(cambio: CambioEstadoCombo) {
        // With no loaded detail there is no combo state to check against.
        val combo = _uiState.value.detalle ?: return
        // BAJA applies only to an active combo (estado true) and needs delete permission.
        // REACTIVAR applies only to an inactive one and needs edit permission. Any other
        // combination leaves the dialog closed.
        val procede = when (cambio) {
            CambioEstadoCombo.BAJA -> combo.estado && puedeEliminar
            CambioEstadoCombo.REACTIVAR -> !combo.estado && puedeEditar
        }
        if (procede) {
            _uiState.update { it.copy(cambioEstado = cambio) }
        }
    }

    fun cerrarCambioEstado() {
        // No se cierra el diálogo mientras el cambio de estado está en curso.
        if (_uiState.value.isSubmittingEstado) return
        _uiState.update { it.copy(cambioEstado = null) }
    }

    /**
     * Needs a pending change and a selection. A second confirm while one is being sent is ignored,
     * so only one request goes out.
     */
    fun confirmarCambioEstado() {
        val s = _uiState.value
        val cambio = s.cambioEstado ?: return
        val comboId = s.selectedId ?: return
        if (s.isSubmittingEstado) return
// Set before the request, so cerrarCambioEstado and cerrarPanel refuse to close while it runs.
_uiState.update { it.copy(isSubmittingEstado = true) }
        ejecutarOperacion(
            operationName = if (cambio == CambioEstadoCombo.BAJA) "bajaCombo" else "reactivarCombo",
            shouldApply = true,
            // Muestra el mensaje del backend o, si viene vacío, uno según la acción.
            failurePolicy = { e: BackendException ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val detalle = e.mensaje.ifBlank {
                    if (cambio == CambioEstadoCombo.BAJA) "No se pudo dar de baja el combo"
                    else "No se pudo reactivar el combo"
                }
                avisar(OverlayMessages.errorOperacion(detalle))
            },
            reportFailure = {
                _uiState.update { it.copy(isSubmittingEstado = false) }
            },
            onSuccess = {
                _uiState.update {
                    // Clears the dialog and the busy flag in one update.
                    it.copy(cambioEstado = null, isSubmittingEstado = false)
                }
                // The list and the open detail reload so they show the new state.
                cargarDetalle(comboId, true)
                cargar(_uiState.value.page.number)
                avisar(OverlayMessages.exitoOperacion(
                    if (cambio == CambioEstadoCombo.BAJA) "Combo dado de baja"
                    else "Combo reactivado"
                ))
            },
            block = {
                when (cambio) {
                    // BAJA deactivates through repository.eliminar and REACTIVAR restores through
                    // repository.reactivar. Both use the id captured when the confirm began.
                    CambioEstadoCombo.BAJA -> repository.eliminar(comboId)
                    CambioEstadoCombo.REACTIVAR -> repository.reactivar(comboId)
                }
            }
        )
    }

    // Actualiza solo el formulario, sin tocar el resto del estado del panel.
    private fun updateForm(transform: (ComboFormState) -> ComboFormState) {
        // The transform gets the form from the latest state inside update, so it stacks on any
        // other change made to the form.
        _uiState.update { it.copy(form = transform(it.form)) }
    }

    /**
     * Without create permission nothing opens. The bump discards any edit load still running, and
     * the form resets to ComboFormState defaults.
     */
    fun abrirCrear() {
        if (!puedeCrear) return
        edicionGeneracion++
        _uiState.update {
            it.copy(panelMode = ComboPanelMode.EDITOR, form = ComboFormState())
        }
        // Loads the sales tiers on first use. Later openings reuse them.
        cargarConfiguracion()
    }

    /**
     * Needs a selected combo and edit permission. The editor opens at once with isLoadingEdicion
     * set, and the form is replaced when cargarEdicion gets the data.
     */
    fun abrirEditar() {
        val id = _uiState.value.selectedId ?: return
        if (!puedeEditar) return
        // Carga la configuración y los datos del combo; el formulario queda en carga.
        _uiState.update {
            it.copy(
                panelMode = ComboPanelMode.EDITOR,
                form = ComboFormState(isEditing = true, comboId = id, isLoadingEdicion = true)
            )
        }
        cargarConfiguracion()
        // Configuration and edit data load in parallel. Neither waits for the other.
        cargarEdicion(id)
    }

    /**
     * Retries with the comboId stored in the form, not with the current selection.
     */
    fun reintentarEdicion() {
        val id = _uiState.value.form.comboId ?: return
        updateForm { it.copy(edicionError = null, isLoadingEdicion = true) }
        cargarEdicion(id)
    }

    fun cerrarEditor() {
        val s = _uiState.value
        // No se abandona el editor mientras un guardado está en curso.
        if (s.form.isSubmitting) return
        // Invalidates any edit load still in flight, so it cannot refill a closed editor.
        edicionGeneracion++
        val modo = if (s.form.isEditing && s.selectedId != null) {
            ComboPanelMode.DETALLE
        } else {
            ComboPanelMode.NONE
        }
_uiState.update { it.copy(panelMode = modo) }
    }

    /**
     * Fetches the combo and the unit catalog in one operation and rebuilds the form with
     * formDesde. It then fills product photos asynchronously. Results and errors apply only if the
     * captured generation is still current.
     */
    private fun cargarEdicion(id: Long) {
        edicionGeneracion += 1
        val generacion = edicionGeneracion
        ejecutarOperacion(
            operacion = "edicionCombo",
            limpiarErrorPrevio = false,
            bloque = {
                val detalle = repository.obtenerDetalle(id)
                // Un fallo al listar unidades no impide editar el combo.
                val unidades = runCatching { unidadRepository.listarParaCombo() }.getOrElse {
                    // Cancellation still propagates. Any other failure leaves the unit list empty:
                    // the combo's unit label then falls back to the name in the detail, and level
                    // unit labels stay empty.
                    if (it is CancellationException) throw it
                    emptyList()
                }
                detalle to unidades
            },
            onSuccess = { (detalle, unidades) ->
                if (generacion != edicionGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(form = formDesde(combo = detalle, unidades = unidades).copy(isEditing = true, comboId = id)) }
                // Resuelve la foto de cada producto por su id.
                detalle.componentes.forEach { c ->
                    resolverFoto(c.productoId) { url ->
                        _uiState.update { el ->
                            el.copy(form = el.form.copy(componentes = el.form.componentes.map { comp ->
                                if (comp.productoId == c.productoId && comp.presentacionId == null) comp.copy(urlThumbnail = url) else comp
                            }))
                        }
                    }
                }
                detalle.niveles.forEach { nivel ->
                    nivel.figuras.forEach { fig ->
                        resolverFoto(fig.productoId) { url ->
                            _uiState.update { el ->
                                el.copy(form = el.form.copy(niveles = el.form.niveles.map { niv ->
                                    if (niv.serverId == nivel.id) niv.copy(figuras = niv.figuras.map { f ->
                                        if (f.productoId == fig.productoId && f.presentacionId == null) f.copy(urlThumbnail = url) else f
                                    }) else niv
                                }))
                            }
                        }
                    }
                }
                // Portada del combo.
                resolverFoto("combo", detalle.urlImagenFull) { url ->
                    _uiState.update { it.copy(form = it.form.copy(urlImagenFull = url)) }
                }
            },
            onError = { e ->
                // PLAN_LIMIT_EXCEEDED abre el diálogo de error del plan.
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                // Si el combo no carga, se sale del modo edición, solo si esta
                // carga sigue siendo la vigente.
                if (generacion == edicionGeneracion) {
                    // Clears isLoadingEdicion and shows the message inside the form. The panel
                    // mode is not changed here, so reintentarEdicion can retry from the same
                    // editor.
                    updateForm {
                        it.copy(
                            isLoadingEdicion = false,
                            edicionError = e.mensaje.ifBlank { "No se pudo cargar el combo" }
                        )
                    }
                }
            }
        )
    }

    /** Resuelve la miniatura del producto por su id; sin URL no hace nada. */
    private fun resolverFoto(productoId: Long, aplicar: (String) -> Unit) {
        // Looks up one product's thumbnail URL in a coroutine. A failure other than cancellation,
        // or a product with no URL, means aplicar is never called.
        val sync = productoSync ?: return
        viewModelScope.launch {
            val url = runCatching { sync.obtenerUrlsThumb(listOf(productoId))[productoId] }
                .getOrElse { if (it is CancellationException) throw it else null }
            url?.let(aplicar)
        }
    }

    /** Portada del combo: la URL que trae el detalle, si hay. */
    private fun resolverFoto(clave: String, url: String?, aplicar: (String) -> Unit) {
        // Calls aplicar only when the URL is non-null. Nothing is fetched.
        url?.let(aplicar)
    }

    /** Etiqueta legible de una unidad del catálogo. */
    private fun labelUnidad(u: UnidadMedidaComboResponse): String =
        u.nombre ?: u.abreviatura ?: u.codigoSistema ?: "Unidad"

    /**
     * Mapea el detalle (con `componentes` y `niveles`) a un [ComboFormState]
     * poblado para edición.
     */
    internal fun formDesde(
        combo: ComboDetalleResponse,
        unidades: List<UnidadMedidaComboResponse>,
        urls: Map<Long, String> = emptyMap()
    ): ComboFormState {
        // Etiqueta de la unidad con ese id en el catálogo; "" si no la encuentra.
        fun etiquetaUnidad(id: Long?): String =
            unidades.firstOrNull { it.id == id }?.let { labelUnidad(it) }.orEmpty()

        // Builds the editor form from a server detail. Missing values get form defaults: empty
        // billing name, description and barcode, minimum sale 1.0, factor 1.0, stock 0.0, and
        // "Producto #id" as name. Unit ids of 0 or less and prices of 0 cents become null. Dates
        // keep only their first ten characters, and Decimal references go through aDouble. Server
        // levels get localKey "srv-" plus their id and keep serverId for the update request.
        // Thumbnails come from urls and stay null with the default empty map.
        return ComboFormState(
            tipo = combo.tipoCombo,
            nombre = combo.nombre,
            nombreFacturacion = combo.nombreFacturacion ?: "",
            codigoInterno = combo.codigoInterno,
            unidadMedidaId = combo.unidadMedidaId?.takeIf { it > 0L },
            // Etiqueta desde el catálogo de unidades; si no la resuelve, la que trae el detalle.
            unidadMedidaLabel = etiquetaUnidad(combo.unidadMedidaId)
                .ifBlank { combo.unidadMedidaNombre.orEmpty() },
            cantidadMinimaVentaTexto = formatoCantidad(combo.cantidadMinimaVenta ?: 1.0),
            etiqueta = combo.etiqueta,
            descripcion = combo.descripcion.orEmpty(),
            codigoBarras = combo.codigoBarras.orEmpty(),
            // Un precio de 0 se trata como "sin precio": el formulario se abre vacío.
            precioVentaCents = combo.precioVenta?.aCentavos()?.takeIf { it > 0L },
            // Liquidación: el descuento llega como decimal y se pasa a centavos.
            permitirDescuento = combo.permitirDescuento,
            precioDescuentoCents = combo.precioDescuento?.aCentavos(),
            fechaInicio = combo.fechaInicio?.take(10),
            fechaFin = combo.fechaFin?.take(10),
            componentes = combo.componentes.map { c ->
                ComboComponenteForm(
                    productoId = c.productoId,
                    presentacionId = c.presentacionId,
                    nombre = c.nombreProducto ?: "Producto #${c.productoId}",
                    nombrePresentacion = c.nombrePresentacion,
                    factorConversion = c.factorConversion ?: 1.0,
                    urlThumbnail = urls[c.productoId],
                    costo = c.costoReferencia.aDouble(),
                    precioUnitario = c.precioReferencia.aDouble(),
                    stock = c.stockActual ?: 0.0,
                    unidadAbreviatura = null,
                    cantidad = c.cantidad
                )
            },
            niveles = combo.niveles.map { n ->
                NivelForm(
                    localKey = "srv-${n.id}",
                    serverId = n.id,
                    nombre = n.nombre,
                    nombreUnidadMedidaId = n.nombreUnidadMedidaId,
                    unidadRepartoId = n.unidadMedidaRepartoId,
                    // Etiqueta de la unidad de reparto desde el catálogo ya cargado.
                    unidadRepartoLabel = etiquetaUnidad(n.unidadMedidaRepartoId),
                    topeTexto = formatoCantidad(n.topeCantidad),
                    minimaTexto = formatoCantidad(n.cantidadMinima),
                    precioVentaCents = n.precioVenta.aCentavos(),
                    pesoPlano = n.pesoPlano,
                    figuras = n.figuras.map { f ->
                        FiguraForm(
                            productoId = f.productoId,
                            presentacionId = f.presentacionId,
                            nombreProducto = f.nombreProducto ?: "Producto #${f.productoId}",
                            nombrePresentacion = f.nombrePresentacion,
                            coincideServer = f.unidadCoincide,
                            precioReferencia = f.precioReferencia.aDouble(),
                            urlThumbnail = urls[f.productoId],
                            cantidadDefault = f.cantidadDefault
                        )
                    }
                )
            },
            // Portada versionada que trae el detalle.
            urlImagenFull = combo.urlImagenFull,
            unidades = unidades
        )
    }

    // Valor numérico del decimal; 0.0 si es nulo o no se puede leer.
    private fun Decimal?.aDouble(): Double =
        this?.toString()?.toDoubleOrNull() ?: 0.0

    /**
     * Runs only with a configuracionVentas repository, and only once until a failure resets the
     * flag. On success the sales tiers (escalones) are stored in the screen state rather than the
     * form, so they outlive editor resets.
     */
    private fun cargarConfiguracion() {
        val repo = configuracionVentas ?: return
        if (configuracionCargada) return
        configuracionCargada = true
        ejecutarOperacion(
            operacion = "configuracionVentasCombo",
            limpiarErrorPrevio = false,
            bloque = { repo.obtener() },
            onSuccess = { configuracion ->
                _uiState.update { it.copy(escalones = configuracion.escalones) }
            },
            onError = {
                // Permite reintentar la carga más adelante.
                configuracionCargada = false
            }
        )
    }

    /**
     * The type is fixed while editing, and picking the current type does nothing. Only tipo
     * changes; components and levels stay as they were.
     */
    fun setTipo(tipo: ComboTipo) {
        val f = _uiState.value.form
        if (f.isEditing || f.tipo == tipo) return
        updateForm { it.copy(tipo = tipo) }
    }

    /**
     * Switching to the automatic code clears the typed code, and on create guardar then sends null
     * for codigoInterno. Switching back keeps whatever text is present.
     */
    fun toggleCodigoAuto(auto: Boolean) = updateForm {
        it.copy(
            codigoAuto = auto,
            codigoInterno = if (auto) "" else it.codigoInterno,
        )
    }

    /**
     * Typed codes are stored upper-cased.
     */
    fun updateCodigoInterno(v: String) = updateForm {
        it.copy(codigoInterno = v.uppercase())
    }

    /**
     * Builds initials from the first two words of the trimmed name, or "CMB" when the name is
     * blank, then adds a random four-digit suffix padded with zeros. Example: "Combo familiar"
     * with 42 drawn gives "CF0042".
     */
    fun proponerCodigoInterno() {
        val base = _uiState.value.form.nombre.trim().split(" ").filter { it.isNotBlank() }
            .take(2).joinToString("") { it.take(1).uppercase() }.ifBlank { "CMB" }
        val sufijo = Random.nextInt(10000).toString().padStart(4, '0')
        updateForm { it.copy(codigoInterno = "$base$sufijo") }
    }

    /**
     * Editing the name also clears its validation error.
     */
    fun updateNombre(v: String) = updateForm { updateNombreEstado(v, it) }

    fun updateNombreFacturacion(v: String) = updateForm { it.copy(nombreFacturacion = v) }

    fun updateDescripcion(v: String) = updateForm { it.copy(descripcion = v) }

    fun updateCodigoBarras(v: String) = updateForm { it.copy(codigoBarras = v) }

    /**
     * Also clears the price error. A null value means no price.
     */
    fun updatePrecioVentaCents(cents: Long?) = updateForm { updatePrecioVentaCentsEstado(cents, it) }

    fun updateCantidadMinimaVenta(v: String) = updateForm { it.copy(cantidadMinimaVentaTexto = v) }

    fun updatePrecioDescuentoCents(cents: Long?) = updateForm { it.copy(precioDescuentoCents = cents) }

    fun togglePermitirDescuento() = updateForm { it.copy(permitirDescuento = !it.permitirDescuento) }

    /**
     * Picking a label also copies it into etiquetaPresentacion (empty text for null) and collapses
     * the label selector.
     */
    fun seleccionarEtiqueta(valor: String?) = updateForm {
        it.copy(
            etiqueta = valor,
            etiquetaPresentacion = valor ?: "",
            selectorEtiquetasExpandido = false,
        )
    }

    /** Genera un código de barras provisional EDITABLE tipo EAN-13 (13 dígitos). */
    fun generarBarras() = updateForm {
        // Worked example: digits 400638133393 give an even-index sum of 4+0+3+1+3+9 = 20 and an
        // odd-index sum of (0+6+8+3+3+3)×3 = 69. The total is 89, so the check digit is (10 − 9) %
        // 10 = 1 and the code is 4006381333931.
        val codigo = buildString {
            repeat(12) { append(Random.nextInt(10)) }   // 12 dígitos libres + 1 de verificación
            // Indices 0, 2, 4… are positions 1, 3, 5… from the left and weigh 1. Odd indices weigh
            // 3.
            val impares = indices.filter { i -> i % 2 == 0 }.sumOf { i -> this[i].digitToInt() }
            val pares = indices.filter { i -> i % 2 == 1 }.sumOf { i -> this[i].digitToInt() } * 3
            // The outer % 10 turns a remainder of 0 into check digit 0 instead of 10.
            val dig = (10 - (impares + pares) % 10) % 10
            append(dig)
        }
        it.copy(codigoBarras = codigo)
    }

    fun abrirCalendario(campo: String?) = updateForm { it.copy(calendarioAbierto = campo) }

    /**
     * A start after the current end clears the end. The comparison is on text, which follows
     * calendar order only for fixed-width, year-first strings.
     */
    fun updateFechaInicio(v: String?) = updateForm {
        val fin = it.fechaFin
        val limpiarFin = v != null && fin != null && fin < v
        it.copy(fechaInicio = v, fechaFin = if (limpiarFin) null else fin)
    }

    /**
     * The end is stored as given. Nothing here checks it against the start.
     */
    fun updateFechaFin(v: String?) = updateForm { it.copy(fechaFin = v) }

    /** Propone una imagen para encuadrar. */
    fun proponerImagen(bytes: ByteArray) = updateForm { it.copy(imagenPorEncuadrar = bytes) }

    /** Aviso cuando se intenta pegar una imagen sin que el portapapeles tenga una. */
    fun avisarSinImagenCopiada() = avisar(
        OverlayMessages.errorOperacion(
            "No hay una imagen copiada. Copia una imagen o un archivo de imagen e intenta de nuevo."
        )
    )

    /** Hoy según la zona horaria de la empresa. */
    fun hoy(): LocalDate {
        // Falls back to a fixed zone id when there is no user info or no company zone.
        val tz = sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
        return ahoraEmpresa(tz).date
    }

    fun cancelarEncuadre() = updateForm { it.copy(imagenPorEncuadrar = null) }

    /** Confirma el encuadre y solo entonces fija la imagen en el formulario. */
    fun aceptarEncuadre(fondoArgb: Int?, giro: Int, encuadre: Encuadre) = updateForm {
        // If no image is waiting to be framed, the current pending image is kept.
        it.copy(
            imagenPendiente = it.imagenPorEncuadrar?.let { b -> ImagenComboPendiente(b, fondoArgb, giro, encuadre) }
                ?: it.imagenPendiente,
            imagenPorEncuadrar = null,
        )
    }

    /**
     * Dropping the framed image means guardar uploads nothing.
     */
    fun quitarImagenSeleccionada() = updateForm { it.copy(imagenPendiente = null) }

    // --- Unidad de medida del combo ---
    fun abrirSelectorUnidad() = updateForm { it.copy(mostrarSelectorUnidad = true) }

    fun cerrarSelectorUnidad() = updateForm { it.copy(mostrarSelectorUnidad = false) }

    /**
     * Also closes the unit selector and clears the unit error.
     */
    fun seleccionarUnidad(u: UnidadMedidaComboResponse) = updateForm {
        it.copy(unidadMedidaId = u.id, unidadMedidaLabel = labelUnidad(u), mostrarSelectorUnidad = false, unidadError = null)
    }

    // --- Selector de productos del combo ---

    /**
     * Abre el selector de productos, carga los resultados locales de la consulta
     * actual y sincroniza los productos la primera vez que se abre.
     */
    fun abrirSelectorProducto() {
        // Nothing opens without a catalog repository.
        if (productoSync == null) return
        updateForm { it.copy(selectorAbierto = true) }
        // Local results for the current query appear at once, before any sync.
        viewModelScope.launch {
            _uiState.update { it.copy(productosSelector = buscarLocal(it.selectorQuery)) }
        }
        // Only the first opening syncs. The flag is set before refrescarProductosSelector runs,
        // and that method may still return early if a refresh is already loading.
        if (!selectorSincronizado) {
            selectorSincronizado = true
            refrescarProductosSelector()
        }
    }

    fun cerrarSelectorProducto() {
        // Cancels a pending debounced search, so its result does not land after closing.
        busquedaJob?.cancel()
        updateForm { it.copy(selectorAbierto = false) }
    }

    fun buscarProductosSelector(query: String) {
        // Example: typing "ca", "cas", "casa" within 200 ms cancels the first two jobs, so only
        // "casa" is searched.
        busquedaJob?.cancel()
        // The query text updates at once, even though the results wait for the delay.
        _uiState.update { it.copy(selectorQuery = query) }
        busquedaJob = viewModelScope.launch {
            // Espera breve antes de buscar para no lanzar una búsqueda por cada tecla
            delay(200L)
            _uiState.update { it.copy(productosSelector = buscarLocal(query)) }
        }
    }

    /**
     * Sincroniza desde el backend los productos modificados y recarga la lista
     * local del selector. Muestra `selectorLoading = true` durante ambas fases.
     */
    fun refrescarProductosSelector() {
        // Needs the catalog, and returns while another refresh is loading.
        val sync = productoSync ?: return
        if (_uiState.value.selectorLoading) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    selectorLoading = true,
                    selectorSyncActualizado = false
                )
            }
            // huboCambios becomes true if any progress callback reports a positive total. cargados
            // keeps the last count reported.
            var huboCambios = false
            var cargados = 0
            try {
                sync.sincronizar { c, total ->
                    if (total > 0) huboCambios = true
                    cargados = c
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Seguimos con búsqueda local aunque la sincronización falle.
            }
            // Searches with the query as it is now, which may have changed while syncing.
            val locales = buscarLocal(_uiState.value.selectorQuery)
            // One update ends loading and publishes both the results and the sync stats.
            _uiState.update {
                it.copy(
                    productosSelector = locales,
                    selectorLoading = false,
                    selectorSyncActualizado = huboCambios,
                    selectorSyncCount = cargados
                )
            }
        }
    }

    /**
     * Returns at most 300 local matches, or an empty list when there is no catalog.
     */
    private suspend fun buscarLocal(query: String): List<ProductoConPresentacionesLocal> =
        productoSync?.buscarParaSelector(query, 300) ?: emptyList()

    /**
     * Keeps only active presentations of type VENTA that are visible for sale, with the highest
     * conversion factor first.
     */
    private fun presentacionesVendibles(p: ProductoConPresentacionesLocal): List<PresentacionLocal> =
        p.presentaciones
            .filter { it.activo && it.tipoPresentacion == "VENTA" && it.visibleEnVenta }
            .sortedByDescending { it.factorConversion }

    /**
     * With zero sale presentations the product is refused and any pending level target is cleared.
     * With one, it is added at once. With several, the product waits in
     * productoPendientePresentacion for confirmarPresentacion or cancelarSeleccionPresentacion.
     */
    fun seleccionarProducto(p: ProductoConPresentacionesLocal) {
        val vendibles = presentacionesVendibles(p)
        when (vendibles.size) {
            0 -> {
                avisar(
                    OverlayMessages.errorOperacion(
                        "${p.producto.nombre} no tiene una presentación de venta, no se puede agregar"
                    )
                )
                updateForm { it.copy(nivelActivoParaFigura = null) }
            }
            1 -> agregarSeleccion(p, vendibles.first())
            else -> _uiState.update {
                it.copy(productoPendientePresentacion = p)
            }
        }
    }

    /** El usuario elige la presentación desde el selector del producto con varias VENTA. */
    fun confirmarPresentacion(pres: PresentacionLocal) {
        // With no waiting product there is nothing to confirm. The waiting product is cleared
        // before adding, so the dialog closes even when the add is refused as a duplicate.
        val p = _uiState.value.productoPendientePresentacion ?: return
        _uiState.update {
            it.copy(productoPendientePresentacion = null)
        }
        agregarSeleccion(p, pres)
    }

    fun cancelarSeleccionPresentacion() {
        _uiState.update {
            it.copy(productoPendientePresentacion = null)
        }
    }

    /**
     * FIJO: agrega al final de la lista compartida.
     * SURTIDO: agrega a la lista `componentes` del nivel activo para figura.
     */
    private fun agregarSeleccion(p: ProductoConPresentacionesLocal, pres: PresentacionLocal) {
        // Goes to a level only when the form is surtido and a level is marked. Otherwise it
        // becomes a fixed component, even on a surtido form with no marked level.
        val f = _uiState.value.form
        val nivelKey = f.nivelActivoParaFigura
        if (f.esSurtido && nivelKey != null) {
            agregarFiguraANivel(nivelKey, p, pres)
        } else {
            agregarComponente(p, pres)
        }
        // The level target is single-use: each pick clears it, so the next product needs another
        // pedirFiguraParaNivel.
        updateForm { it.copy(nivelActivoParaFigura = null) }
    }

    private fun agregarComponente(p: ProductoConPresentacionesLocal, pres: PresentacionLocal) {
        val prod = p.producto
        // Duplicates are matched by both product and presentation, so the same product in another
        // presentation is a separate component.
        val existe = _uiState.value.form.componentes.any {
            it.productoId == prod.id && it.presentacionId == pres.id
        }
        if (existe) {
            avisar(
                OverlayMessages.errorOperacion(
                    "${prod.nombre} (${pres.nombrePresentacion}) ya está en el combo"
                )
            )
            return
        }
        val nuevo = ComboComponenteForm(
            productoId = prod.id,
            presentacionId = pres.id,
            nombre = prod.nombre,
            nombrePresentacion = pres.nombrePresentacion,
            unidadAbreviatura = pres.unidadAbreviatura,
            factorConversion = pres.factorConversion,
            urlThumbnail = prod.urlImagenThumb,
            costo = prod.precioCostoReferencia,
            precioUnitario = pres.precioVenta,
            stock = prod.stockActual
        )
        // Appended at the end. guardar numbers components by list position, so this order becomes
        // orden 1, 2, 3…
        updateForm { it.copy(componentes = it.componentes + nuevo) }
        avisar(OverlayMessages.exitoCorto("${prod.nombre} agregado"))
    }

    /**
     * Removes entries matching both ids. A null presentacionId matches only entries whose
     * presentation is also null.
     */
    fun quitarComponente(productoId: Long, presentacionId: Long?) {
        updateForm { f ->
            f.copy(componentes = f.componentes.filterNot {
                it.productoId == productoId && it.presentacionId == presentacionId
            })
        }
    }

    /**
     * Changes the matching component's quantity by delta, never going below 1.0. Example: 1.0
     * minus 1 stays 1.0, and 2.0 plus 1 becomes 3.0.
     */
    private fun cambiarCantidad(productoId: Long, presentacionId: Long?, delta: Double) {
        updateForm { f ->
            f.copy(componentes = f.componentes.mapNotNull { c ->
                if (c.productoId != productoId || c.presentacionId != presentacionId) c
                else {
                    val nueva = (c.cantidad + delta).coerceAtLeast(1.0)
                    c.copy(cantidad = nueva)
                }
            })
        }
    }

    fun incrementarCantidad(productoId: Long, presentacionId: Long?) = cambiarCantidad(productoId, presentacionId, 1.0)

    fun decrementarCantidad(productoId: Long, presentacionId: Long?) = cambiarCantidad(productoId, presentacionId, -1.0)

    /**
     * New levels get a random UUID as localKey, unlike the "srv-" keys of loaded levels. They have
     * no serverId, so construirNiveles sends id null for them.
     */
    private fun nivelVacio(unidadId: Long?, unidadLabel: String) = NivelForm(
        localKey = Uuid.random().toString(),
        unidadRepartoId = unidadId,
        unidadRepartoLabel = unidadLabel
    )

    /**
     * Applies transform to the level with that localKey inside a form update. An unknown key
     * changes nothing.
     */
    private fun mapNivel(key: String, transform: (NivelForm) -> NivelForm) {
        updateForm { f ->
            f.copy(niveles = f.niveles.map { n ->
                if (n.localKey == key) transform(n) else n
            })
        }
    }

    fun agregarNivel() {
        // With no levels yet, the new one starts with no unit and an empty label.
        updateForm { f ->
            val ultimo = f.niveles.lastOrNull()
            // El nuevo nivel hereda la unidad sugerida del último nivel.
            val nuevo = nivelVacio(
                ultimo?.unidadRepartoId,
                ultimo?.unidadRepartoLabel ?: ""
            )
            // The new level becomes the target for the next product pick.
            f.copy(niveles = f.niveles + nuevo, nivelActivoParaFigura = nuevo.localKey)
        }
    }

    /**
     * Removing the targeted level also clears the target, so a later pick cannot go to a missing
     * key.
     */
    fun quitarNivel(key: String) {
        updateForm { f ->
            val nuevos = f.niveles.filterNot { it.localKey == key }
            f.copy(
                niveles = nuevos,
                nivelActivoParaFigura = if (f.nivelActivoParaFigura == key) null else f.nivelActivoParaFigura
            )
        }
    }

    fun updateNivelTope(key: String, v: String) = mapNivel(key) { it.copy(topeTexto = v) }

    fun updateNivelMinima(key: String, v: String) = mapNivel(key) { 
        it.copy(
            minimaTexto = v
        ) 
    }

    fun updateNivelPrecioCents(key: String, cents: Long?) = mapNivel(key) { it.copy(precioVentaCents = cents) }

    fun toggleNivelPesoPlano(key: String) = mapNivel(key) { n ->
        val activo = n.pesoPlano
        n.copy(pesoPlano = !activo)
    }

    /**
     * Opens the level-name picker for one level with an empty search.
     */
    fun abrirSelectorNombreNivel(key: String) = updateForm { f ->
        f.copy(
            selectorNombreNivelKey = key,
            selectorQueryNombreNivel = "",
        )
    }

    fun cerrarSelectorNombreNivel() = updateForm { f ->
        f.copy(
            selectorNombreNivelKey = null,
            selectorQueryNombreNivel = ""
        )
    }

    /**
     * Needs an open picker. The chosen unit's label becomes the level name and its id becomes the
     * nombreUnidadMedidaId that guardar requires; then the picker closes.
     */
    fun seleccionarNombreNivel(u: UnidadMedidaComboResponse) {
        val key = _uiState.value.form.selectorNombreNivelKey ?: return
        mapNivel(key) { 
            it.copy(
                nombre = labelUnidad(u), nombreUnidadMedidaId = u.id
            ) 
        }
        updateForm { it.copy(selectorNombreNivelKey = null, selectorQueryNombreNivel = "") }
    }

    // --- Selector de unidad contable del precio por nivel ---

    fun abrirSelectorUnidadNivel(key: String) = updateForm { f ->
        f.copy(
            selectorUnidadNivelKey = key,
            selectorQueryUnidadNivel = ""
        )
    }

    fun cerrarSelectorUnidadNivel() = updateForm { it.copy(selectorUnidadNivelKey = null, selectorQueryUnidadNivel = "") }

    /**
     * Same flow for the distribution unit: it sets unidadRepartoId and its label, then closes the
     * picker. In a surtido save, the first level's unit also becomes the combo's own unit.
     */
    fun seleccionarUnidadNivel(u: UnidadMedidaComboResponse) {
        val key = _uiState.value.form.selectorUnidadNivelKey ?: return
        mapNivel(key) {
            it.copy(
                unidadRepartoId = u.id,
                unidadRepartoLabel = labelUnidad(u)
            )
        }
        updateForm { it.copy(selectorUnidadNivelKey = null, selectorQueryUnidadNivel = "") }
    }

    // --- Nivel activo (selector de figura en SURTIDO) ---

    fun pedirFiguraParaNivel(key: String) {
        // Marks the level, then opens the picker. The mark is what makes agregarSeleccion add a
        // figure instead of a component.
        updateForm { it.copy(nivelActivoParaFigura = key) }
        abrirSelectorProducto()
    }

    /**
     * Agrega una presentación de producto como figura en un NIVEL.
     */
    private fun agregarFiguraANivel(nivelKey: String, p: ProductoConPresentacionesLocal, pres: PresentacionLocal) {
        // For an unknown level key nothing is added and no notice is shown.
        val prod = p.producto
        val nivel = _uiState.value.form.niveles.find { it.localKey == nivelKey } ?: return
        // Within a level a product may appear only once, whatever its presentation.
        if (nivel.figuras.any { it.productoId == prod.id }) {
            avisar(OverlayMessages.errorOperacion("${prod.nombre} ya está en el nivel"))
            return
        }
        // Figures start at quantity 1.0 and take their unit, price and thumbnail from the chosen
        // presentation and product.
        val nuevaFigura = FiguraForm(
            productoId = prod.id,
            presentacionId = pres.id,
            nombreProducto = prod.nombre,
            nombrePresentacion = pres.nombrePresentacion,
            unidadMedidaId = pres.unidadMedidaId,
            precioReferencia = pres.precioVenta,
            urlThumbnail = prod.urlImagenThumb,
            cantidadDefault = 1.0
        )
        mapNivel(nivelKey) { nivel ->
            nivel.copy(figuras = nivel.figuras + nuevaFigura)
        }
        avisar(OverlayMessages.exitoCorto("${prod.nombre} agregado"))
    }

    /** Remueve una figura (producto) de un nivel. */
    fun quitarFigura(nivelKey: String, productoId: Long) {
        // Removes every figure of that product from the level.
        mapNivel(nivelKey) { nivel ->
            nivel.copy(figuras = nivel.figuras.filter { it.productoId != productoId })
        }
    }

    /**
     * Ajusta la cantidad de una figura en un nivel (+1 o -1).
     */
    private fun cambiarFigura(nivelKey: String, productoId: Long, delta: Double) {
        // Uses the same floor of 1.0 as component quantities, so decrementing a figure at 1.0
        // leaves it at 1.0.
        mapNivel(nivelKey) { nivel ->
            nivel.copy(
                figuras = nivel.figuras.map { f ->
                    if (f.productoId != productoId) f
                    else f.copy(cantidadDefault = (f.cantidadDefault + delta).coerceAtLeast(1.0))
                }
            )
        }
    }

    fun incrementarFigura(nivelKey: String, productoId: Long) =
        cambiarFigura(nivelKey, productoId, delta = 1.0)

    fun decrementarFigura(nivelKey: String, productoId: Long) =
        cambiarFigura(nivelKey, productoId, delta = -1.0)

    // ── Copiar configuración de figuras entre niveles ────────────────────────

    /** Muestra el selector de nivel origen. */
    fun abrirCopiarFiguras(destKey: String) {
        updateForm { it.copy(copiarFigurasHaciaKey = destKey) }
    }

    fun cerrarCopiarFiguras() {
        updateForm { it.copy(copiarFigurasHaciaKey = null) }
    }

    /** Copia la configuración de figuras del nivel [sourceKey] al nivel destino elegido. */
    fun copiarFigurasDesde(sourceKey: String) {
        // Needs a destination chosen through abrirCopiarFiguras and an existing source level.
        val f = _uiState.value.form
        val destKey = f.copiarFigurasHaciaKey ?: return
        val source = f.niveles.find { it.localKey == sourceKey } ?: return
        // Replaces the destination's figures with copies of the source's, so the figures it had
        // before are lost. Copying a level onto itself leaves its content unchanged.
        mapNivel(destKey) { dest ->
            dest.copy(figuras = source.figuras.map { it.copy() })
        }
        updateForm { it.copy(copiarFigurasHaciaKey = null) }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun guardar() {
        val f0 = _uiState.value.form
        // Ignored while a save runs or while the edit data is still loading.
        if (f0.isSubmitting || f0.isLoadingEdicion) return
        val f = validarForm(f0)
        // Writes the validated form back before checking it, so field errors appear even when the
        // save stops here.
        updateForm { f }
        if (!esFormValido(f)) return

        val esSurtido = f.esSurtido
        // Fixed combos send their components in list order, with orden starting at 1.
        // presentacionId is non-null here because validation rejects components without one.
        // Surtido combos send no components.
        val componentes = if (esSurtido) emptyList<ComboDetalleItemRequest>() else {
            f.componentes.mapIndexed { idx, c ->
                ComboDetalleItemRequest(
                    productoId = c.productoId,
                    presentacionId = c.presentacionId!!,
                    cantidad = decimalDe(c.cantidad),
                    orden = idx + 1
                )
            }
        }
        // Levels are sent only for surtido; fixed combos send null.
        val nivelesReq = if (esSurtido) construirNiveles(f) else null
        // Price and minimum sale quantity are sent only for fixed combos. Surtido pricing lives in
        // each level.
        val precio = if (esSurtido) null else f.precioVentaCents?.let(::centavosADecimal)
        val minV = if (esSurtido) null else decimalDe(f.cantidadMinimaVenta)
        // Combo surtido: la unidad del combo ES la unidad de reparto de sus niveles.
        val unidadCombo = if (esSurtido)
            // Validation requires a unit on every level, so this is the first level's unit and
            // unidadCombo!! below cannot fail. For fixed combos, esFormValido has already required
            // unidadMedidaId.
            f.niveles.firstOrNull { it.unidadRepartoId != null }?.unidadRepartoId
        else f.unidadMedidaId
        // Dates become date-times covering whole days: the start at 00:00:00 and the end at
        // 23:59:59. Blank or null dates are sent as null.
        val fechaIni = f.fechaInicio?.takeIf { it.isNotBlank() }?.let { "${it}T00:00:00" }
        val fechaFin = f.fechaFin?.takeIf { it.isNotBlank() }?.let { "${it}T23:59:59" }
        // With discounts off no discount price is sent, even if one was typed.
        val precioDesc = if (f.permitirDescuento) f.precioDescuentoCents?.let(::centavosADecimal) else null

        // Marked busy before the request, so guardar, cerrarEditor and cerrarPanel refuse to act
        // while it runs.
        _uiState.update { it.copy(form = it.form.copy(isSubmitting = true)) }

        // The update path needs both the editing flag and a combo id. Otherwise a create request
        // is built.
        if (f.isEditing && f.comboId != null) {
            val comboId = f.comboId
            val request = ActualizarComboRequest(
                nombre = f.nombre.trim(),
                nombreFacturacion = f.nombreFacturacion.trim().takeIf { it.isNotBlank() },
                descripcion = f.descripcion.trim().takeIf { it.isNotBlank() },
                etiqueta = f.etiqueta,
                codigoBarras = f.codigoBarras.trim().takeIf { it.isNotBlank() },
                unidadMedidaId = unidadCombo!!,
                cantidadMinimaVenta = minV,
                precioVenta = precio,
                permitirDescuento = f.permitirDescuento,
                precioDescuento = precioDesc,
                fechaInicio = fechaIni,
                fechaFin = fechaFin,
                detalles = componentes,
                niveles = nivelesReq
            )
            // An image is uploaded only when one is pending. reemplazar is true when the combo
            // already had a cover URL.
            ejecutarOperacion(
                mostrarCarga = true,
                operationName = "actualizarCombo",
                onExito = { _: Unit -> f.imagenPendiente?.let { img -> subirImagen(comboId, img, f.urlImagenFull != null) } },
                onError = { e: BackendException -> errorAlGuardar(e, "No se pudo actualizar el combo") },
                onFinally = { updateForm { it.copy(isSubmitting = false) } },
                onRefrescar = { _: Unit -> terminarGuardado(comboId, _uiState.value.page.number) }
            ) {
                // The success notice is sent from inside the request block, right after actualizar
                // returns.
                repository.actualizar(comboId, request).also {
                    avisar(OverlayMessages.exitoCorto(if (f.esSurtido) "Combo surtido actualizado" else "Combo actualizado"))
                }
            }
        } else {
            // Los empaques surtidos SIEMPRE se crean ABIERTOS.
            val estadoCreacion = if (esSurtido) "ABIERTO" else null
            // For surtido the tipo field carries ABIERTO; for fixed combos it is null.
            val request = CrearComboRequest(
                tipo = estadoCreacion,
                nombre = f.nombre.trim(),
                nombreFacturacion = f.nombreFacturacion.trim().takeIf { it.isNotBlank() },
                descripcion = f.descripcion.trim().takeIf { it.isNotBlank() },
                etiqueta = f.etiqueta,
                codigoInterno = if (f.codigoAuto) null else f.codigoInterno.trim().takeIf { it.isNotBlank() },
                codigoBarras = f.codigoBarras.trim().takeIf { it.isNotBlank() },
                unidadMedidaId = unidadCombo!!,
                cantidadMinimaVenta = minV,
                precioVenta = precio,
                permitirDescuento = f.permitirDescuento,
                precioDescuento = precioDesc,
                fechaInicio = fechaIni,
                fechaFin = fechaFin,
                detalles = componentes,
                niveles = nivelesReq
            )
            // A new random key is generated on each guardar call and sent with the create request.
            val key = Uuid.random().toString()
            // After creation the list reloads page 0. After an update it reloads the current page.
            ejecutarOperacion(
                mostrarCarga = true,
                operationName = "crearCombo",
                onExito = { nuevoId: Long -> f.imagenPendiente?.let { img -> subirImagen(nuevoId, img, false) } },
                onError = { e: BackendException -> errorAlGuardar(e, "No se pudo crear el combo") },
                onFinally = { updateForm { it.copy(isSubmitting = false) } },
                onRefrescar = { nuevoId: Long -> terminarGuardado(nuevoId, 0) }
            ) {
                // As with the update, the notice is posted once crear returns. The returned id
                // drives both the image upload and the reopened detail.
                repository.crear(key, request).also {
                    avisar(OverlayMessages.exitoCorto(if (f.esSurtido) "Combo surtido creado" else "Combo creado"))
                }
            }
        }
    }

    /**
     * Prepares the full and thumbnail images off the main thread with SubirImagenCombo, and a null
     * result skips the upload. Only BackendException is reported, as a notice when its message is
     * not blank. Other exceptions are not caught here.
     */
    private suspend fun subirImagen(id: Long, imagen: ImagenComboPendiente, reemplazar: Boolean) {
        try {
            val (full, thumb) = withContext(Dispatchers.Default) { SubirImagenCombo()(imagen) }
                ?: return
            repository.subirImagen(id, reemplazar, full, thumb)
        } catch (e: CancellationException) {
            throw e
        } catch (e: BackendException) {
            e.mensaje.takeIf { it.isNotBlank() }?.let { avisar(OverlayMessages.errorOperacion(it)) }
        }
    }

    /**
     * Shows the saved combo: switches to DETALLE on id, clears isSubmitting, reloads its detail
     * without keeping the old one, and reloads the given list page.
     */
    private fun terminarGuardado(id: Long, page: Int) {
        edicionGeneracion++ // invalida cualquier detalle que estuviera en vuelo
        _uiState.update {
            it.copy(
                panelMode = ComboPanelMode.DETALLE,
                form = it.form.copy(isSubmitting = false),
                selectedId = id,
            )
        }
        cargarDetalle(id, false)
        cargar(page) // refresca el panel
    }

    /**
     * Opens the plan dialog for a plan-limit code. It then shows the backend message, or
     * porDefecto when that is blank, both in the form and as a notice.
     */
    private fun errorAlGuardar(e: BackendException, porDefecto: String) {
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        val msg = e.mensaje.takeIf { it.isNotBlank() } ?: porDefecto
        updateForm {
            it.copy(
                isSubmitting = false,
                formError = msg,
            )
        }
        avisar(OverlayMessages.errorOperacion(msg))
    }

    /**
     * Converts a quantity to Decimal through its text from formatoCantidad, the same formatting
     * used to show quantities in the form.
     */
    private fun decimalDe(v: Double): Decimal = Decimal(formatoCantidad(v))

    /**
     * Each level becomes a request whose orden comes from its position, with its figures numbered
     * 1, 2… within it. The !! on the name and unit ids hold because esFormValido rejects levels
     * missing either. A missing price or tope becomes 0.
     */
    private fun construirNiveles(f: ComboFormState) = f.niveles.mapIndexed { i, n ->
        NivelComboRequest(
            id = n.serverId,
            nombreUnidadMedidaId = n.nombreUnidadMedidaId!!,
            unidadMedidaRepartoId = n.unidadRepartoId!!,
            topeCantidad = decimalDe(n.topeCantidad ?: 0.0),
            cantidadMinima = decimalDe(n.cantidadMinima),
            precioVenta = centavosADecimal(n.precioVentaCents ?: 0L),
            pesoPlano = n.pesoPlano,
            orden = i + 1,
            figuras = n.figuras.mapIndexed { j, f2 ->
                FiguraNivelRequest(
                    productoId = f2.productoId,
                    presentacionId = f2.presentacionId,
                    cantidadDefault = decimalDe(f2.cantidadDefault),
                    orden = j + 1,
                )
            },
        )
    }

    /**
     * Returns a copy with every error field recomputed. It does not decide validity; esFormValido
     * does that from the result.
     */
    private fun validarForm(f: ComboFormState): ComboFormState {
        val nombre = if (f.nombre.isBlank()) "El nombre es obligatorio" else null
        // Surtido combos take their unit from the levels, so the combo-level unit is not required
        // for them.
        val unidad = if (!f.esSurtido && f.unidadMedidaId == null) "Selecciona una unidad de medida" else null
        // For surtido, each level gets its own errors, and the price and component errors are
        // cleared.
        if (f.esSurtido) {
            val niveles = f.niveles.map { n ->
                n.copy(
                    nombreError = if (n.nombreUnidadMedidaId == null) "Nombre requerido" else null,
                    unidadError = if (n.unidadRepartoId == null) "Unidad requerida" else null,
                    topeError = if ((n.topeCantidad ?: 0.0) <= 0.0) "Cantidad mayor a 0" else null,
                    precioError = if ((n.precioVentaCents ?: 0L) <= 0L) "Precio requerido" else null,
                    figurasError =
                        if (n.figuras.isEmpty()) "Agrega al menos 1 producto" else null,
                )
            }
            // Example: with two levels where the second has no figures, that level gets
            // figurasError and the form gets "Revisa los datos de los niveles". With no levels at
            // all the form gets "Agrega al menos un nivel".
            val nivelesError =
                when {
                    f.niveles.isEmpty() -> "Agrega al menos un nivel"
                    niveles.any {
                        it.nombreError != null ||
                            it.unidadError != null ||
                            it.topeError != null ||
                            it.precioError != null ||
                            it.figurasError != null
                    } -> "Revisa los datos de los niveles"
                    else -> null
                }
            return f.copy(
                nombreError = nombre,
                unidadError = unidad,
                niveles = niveles,
                precioError = null,
                componentesError = null,
                nivelesError = nivelesError,
            )
        }
        // A null or zero price counts as missing.
        val precio = if ((f.precioVentaCents ?: 0L) <= 0L) "El precio de venta es obligatorio" else null
        val comp =
            when {
                // Example: a single component gives the at-least-two error. Two components where
                // one has no presentation give the re-add message.
                f.componentes.size < 2 -> "El combo debe tener al menos 2 productos"
                f.componentes.any { it.presentacionId == null } -> "Vuelve a agregar los productos sin presentación"
                else -> null
            }
        return f.copy(
            nombreError = nombre,
            unidadError = unidad,
            precioError = precio,
            componentesError = comp,
            nivelesError = null,
        )
    }

    // Un surtido exige niveles completos; un combo fijo, precio y al menos
    // dos componentes con presentación.
    private fun esFormValido(f: ComboFormState): Boolean {
        // Checks both the error fields and the underlying values. The name must be non-blank, and
        // fixed combos also need a unit.
        val baseOk = f.nombreError == null && f.unidadError == null &&
            f.nombre.isNotBlank() &&
            (f.esSurtido || f.unidadMedidaId != null)
        if (f.esSurtido) {
            // Every level must have a name id, a unit id, a positive tope, a positive price and at
            // least one figure.
            if (!baseOk || f.nivelesError != null || f.niveles.isEmpty()) return false
            return f.niveles.all { n ->
                n.nombreUnidadMedidaId != null &&
                    n.unidadRepartoId != null &&
                    (n.topeCantidad ?: 0.0) > 0.0 &&
                    (n.precioVentaCents ?: 0L) > 0L &&
                    n.figuras.isNotEmpty()
            }
        }
        if (!baseOk || f.precioError != null || f.componentesError != null) return false
        // Fixed combos need a positive price and at least two components, all with a presentation.
        if ((f.precioVentaCents ?: 0L) <= 0L) return false
        if (f.componentes.size < 2) return false
        return f.componentes.all { it.presentacionId != null }
    }

    // Etiqueta de la unidad con ese id, o "" si no está en la lista.
    private fun etiquetaUnidad(unidades: List<UnidadMedidaComboResponse>, id: Long?): String =
        unidades.firstOrNull { it.id == id }?.let(::labelUnidad) ?: ""

    // ── Helpers de estado del formulario ──────────────────────────────────────

    private fun reintentarEdicionEstado(it: ComboFormState): ComboFormState =
        it.copy(isLoadingEdicion = true, edicionError = null)

    // Al pasar a ABIERTO se descartan componentes y precio y se arranca con un
    // nivel vacío; al volver a fijo se descartan los niveles.
    private fun setTipoEstado(tipo: ComboTipo, it: ComboFormState): ComboFormState =
        if (tipo == ComboTipo.ABIERTO) {
            it.copy(
                tipo = tipo,
                precioVentaCents = null,
                componentes = emptyList(),
                niveles = listOf(nivelVacio(it.unidadMedidaId, it.unidadMedidaLabel)),
                selectorAbierto = false,
                precioError = null,
                componentesError = null
            )
        } else {
            // Going back to fixed also closes the product selector and clears the level target;
            // components stay as they are.
            it.copy(
                tipo = tipo,
                niveles = emptyList(),
                selectorAbierto = false,
                nivelActivoParaFigura = null,
                nivelesError = null
            )
        }

    private fun toggleCodigoAutoEstado(auto: Boolean, it: ComboFormState): ComboFormState =
        it.copy(codigoInterno = if (auto) "" else it.codigoInterno, codigoAuto = auto)

    private fun updateCodigoInternoEstado(v: String, it: ComboFormState): ComboFormState =
        it.copy(codigoInterno = v)

    // Primeras tres letras de una palabra, en mayúsculas, para armar el código.
    private fun siglaCodigo(it: String): CharSequence = it.take(3).uppercase(Locale.ROOT)

    private fun proponerCodigoInternoEstado(base: String, sufijo: String, it: ComboFormState): ComboFormState =
        it.copy(codigoInterno = "$base-$sufijo")

    private fun updateNombreEstado(v: String, it: ComboFormState): ComboFormState =
        it.copy(nombre = v, nombreError = null)

    private fun updateNombreFacturacionEstado(v: String, it: ComboFormState): ComboFormState =
        it.copy(nombreFacturacion = v)

    /**
     * The description is cut to its first 500 characters.
     */
    private fun updateDescripcionEstado(v: String, it: ComboFormState): ComboFormState =
        it.copy(descripcion = v.take(500))

    // Solo se conservan los dígitos del código de barras.
    private fun updateCodigoBarrasEstado(v: String, it: ComboFormState): ComboFormState =
        it.copy(codigoBarras = v.filter { c -> c.isDigit() })

    private fun updatePrecioVentaCentsEstado(cents: Long?, it: ComboFormState): ComboFormState =
        it.copy(precioVentaCents = cents, precioError = null)

    private fun updateCantidadMinimaVentaEstado(v: String, it: ComboFormState): ComboFormState =
        it.copy(cantidadMinimaVentaTexto = v)

    private fun updatePrecioDescuentoCentsEstado(cents: Long?, it: ComboFormState): ComboFormState =
        it.copy(precioDescuentoCents = cents)

    private fun togglePermitirDescuentoEstado(it: ComboFormState): ComboFormState =
        it.copy(permitirDescuento = !it.permitirDescuento)

    private fun seleccionarEtiquetaEstado(valor: String?, it: ComboFormState): ComboFormState =
        it.copy(etiqueta = valor)

    /**
     * Uses generarEan13 from the product feature.
     */
    private fun generarBarrasEstado(it: ComboFormState): ComboFormState =
        it.copy(codigoBarras = generarEan13())

    private fun abrirCalendarioEstado(campo: String?, it: ComboFormState): ComboFormState =
        it.copy(calendarioAbierto = campo)

    /**
     * Setting either date also closes the calendar.
     */
    private fun updateFechaInicioEstado(v: String?, it: ComboFormState): ComboFormState =
        it.copy(fechaInicio = v, calendarioAbierto = null)

    private fun updateFechaFinEstado(v: String?, it: ComboFormState): ComboFormState =
        it.copy(fechaFin = v, calendarioAbierto = null)

    private fun proponerImagenEstado(bytes: ByteArray, it: ComboFormState): ComboFormState =
        it.copy(imagenPorEncuadrar = bytes)

    private fun cancelarEncuadreEstado(it: ComboFormState): ComboFormState =
        it.copy(imagenPorEncuadrar = null)

    // Convierte la imagen en espera de encuadre en la imagen pendiente de subir.
    private fun aceptarEncuadreEstado(
        fondoArgb: Int?,
        giro: Int,
        encuadre: Encuadre,
        it: ComboFormState
    ): ComboFormState {
        // With nothing waiting to be framed, the form is returned unchanged.
        val bytes = it.imagenPorEncuadrar ?: return it
        return it.copy(
            imagenPorEncuadrar = null,
            imagenPendiente = ImagenComboPendiente(bytes, fondoArgb, giro, encuadre)
        )
    }

    private fun quitarImagenSeleccionadaEstado(it: ComboFormState): ComboFormState =
        it.copy(imagenPendiente = null)

    private fun abrirSelectorUnidadEstado(it: ComboFormState): ComboFormState =
        it.copy(mostrarSelectorUnidad = true)

    private fun cerrarSelectorUnidadEstado(it: ComboFormState): ComboFormState =
        it.copy(mostrarSelectorUnidad = false)

    private fun seleccionarUnidadEstado(u: UnidadMedidaComboResponse, it: ComboFormState): ComboFormState =
        it.copy(
            unidadMedidaId = u.id,
            unidadMedidaLabel = labelUnidad(u),
            mostrarSelectorUnidad = false,
            unidadError = null
        )

    private fun abrirSelectorProductoEstado(it: ComboFormState): ComboFormState =
        it.copy(selectorAbierto = true)

    /**
     * Closing also clears the level target.
     */
    private fun cerrarSelectorProductoEstado(it: ComboFormState): ComboFormState =
        it.copy(selectorAbierto = false, nivelActivoParaFigura = null)

    private fun seleccionarProductoEstado(it: ComboFormState): ComboFormState =
        it.copy(selectorAbierto = false, nivelActivoParaFigura = null)

    private fun agregarSeleccionEstado(it: ComboFormState): ComboFormState =
        it.copy(selectorAbierto = false, nivelActivoParaFigura = null)

    /**
     * Appends the component and clears the components error.
     */
    private fun agregarComponenteEstado(nuevo: ComboComponenteForm, it: ComboFormState): ComboFormState =
        it.copy(componentes = it.componentes + nuevo, componentesError = null)

    private fun quitarComponenteDe(productoId: Long, presentacionId: Long?, s: ComboFormState) = s.copy(
        componentes = s.componentes.filterNot {
            it.productoId == productoId && it.presentacionId == presentacionId
        }
    )

    /**
     * Uses the same floor of 1.0 as cambiarCantidad.
     */
    private fun cambiarCantidadDe(productoId: Long, presentacionId: Long?, delta: Double, s: ComboFormState) = s.copy(
        componentes = s.componentes.map { c ->
            if (c.productoId == productoId && c.presentacionId == presentacionId) {
                c.copy(cantidad = (c.cantidad + delta).coerceAtLeast(1.0))
            } else c
        }
    )

    /**
     * Also clears nivelesError.
     */
    private fun mapearNivel(key: String, transform: (NivelForm) -> NivelForm, s: ComboFormState) = s.copy(
        niveles = s.niveles.map { if (it.localKey == key) transform(it) else it },
        nivelesError = null
    )

    /**
     * The new level takes the combo's own unit, not the previous level's.
     */
    private fun agregarNivelEn(s: ComboFormState) = s.copy(
        niveles = s.niveles + nivelVacio(s.unidadMedidaId, s.unidadMedidaLabel),
        nivelesError = null
    )

    private fun quitarNivelPorClave(key: String, s: ComboFormState) = s.copy(
        niveles = s.niveles.filterNot { it.localKey == key }
    )

    private fun actualizarTopeNivel(v: String, n: NivelForm) = n.copy(topeTexto = v, topeError = null)

    private fun actualizarMinimaNivel(v: String, n: NivelForm) = n.copy(minimaTexto = v)

    private fun actualizarPrecioCentsNivel(cents: Long?, n: NivelForm) = n.copy(precioVentaCents = cents, precioError = null)

    private fun alternarPesoPlanoNivel(n: NivelForm) = n.copy(pesoPlano = !n.pesoPlano)

    private fun abrirSelectorNombreNivel(key: String, s: ComboFormState) = s.copy(
        selectorNombreNivelKey = key
    )

    private fun cerrarSelectorNombreNivel(s: ComboFormState) = s.copy(
        selectorNombreNivelKey = null
    )

    private fun seleccionarNombreNivelEn(u: UnidadMedidaComboResponse, n: NivelForm) = n.copy(
        nombre = labelUnidad(u),
        nombreUnidadMedidaId = u.id,
        nombreError = null
    )

    private fun cerrarSelectorNombreNivelTras(s: ComboFormState) = s.copy(
        selectorNombreNivelKey = null
    )

    private fun abrirSelectorUnidadNivel(key: String, s: ComboFormState) = s.copy(
        selectorUnidadNivelKey = key
    )

    private fun cerrarSelectorUnidadNivel(s: ComboFormState) = s.copy(
        selectorUnidadNivelKey = null
    )

    private fun seleccionarUnidadNivelEn(u: UnidadMedidaComboResponse, n: NivelForm) = n.copy(
        unidadRepartoId = u.id,
        unidadRepartoLabel = labelUnidad(u),
        unidadError = null
    )

    private fun cerrarSelectorUnidadNivelTras(s: ComboFormState) = s.copy(
        selectorUnidadNivelKey = null
    )

    private fun pedirFiguraParaNivel(key: String, s: ComboFormState) = s.copy(
        nivelActivoParaFigura = key
    )

    private fun agregarFiguraANivel(f: FiguraForm, n: NivelForm) = n.copy(
        figuras = n.figuras + f,
        figurasError = null
    )

    private fun quitarFiguraDe(productoId: Long, n: NivelForm) = n.copy(
        figuras = n.figuras.filterNot { it.productoId == productoId }
    )

    private fun cambiarFiguraDe(productoId: Long, delta: Double, n: NivelForm) = n.copy(
        figuras = n.figuras.map { f ->
            if (f.productoId == productoId) {
                // Figure quantities are kept at 0.0 or above.
                f.copy(cantidadDefault = (f.cantidadDefault + delta).coerceAtLeast(0.0))
            } else f
        }
    )

    private fun abrirCopiarFiguras(destKey: String, s: ComboFormState) = s.copy(
        copiarFigurasHaciaKey = destKey
    )

    private fun cerrarCopiarFiguras(s: ComboFormState) = s.copy(
        copiarFigurasHaciaKey = null
    )

    /** Appends the source level's figures whose product isn't already in [dest]. */
    private fun copiarFigurasDesde(source: NivelForm, dest: NivelForm): NivelForm {
        // Example: a destination with products 1 and 2 and a source with 2 and 3 gets only product
        // 3 appended, and its own figures stay.
        val existentes = dest.figuras.map { it.productoId }.toSet()
        return dest.copy(figuras = dest.figuras + source.figuras.filterNot { it.productoId in existentes })
    }

    private fun copiarFigurasDesdeTras(s: ComboFormState) = s.copy(
        copiarFigurasHaciaKey = null
    )

    /** Takes the validated levels and validation errors from [f] into the current state. */
    private fun guardarEstado(f: ComboFormState, s: ComboFormState) = s.copy(
        formError = null,
        niveles = f.niveles,
        nombreError = f.nombreError,
        unidadError = f.unidadError,
        precioError = f.precioError,
        componentesError = f.componentesError,
        nivelesError = f.nivelesError
    )

    private fun guardarFinalizado(s: ComboFormState) = s.copy(isSubmitting = false)

    private fun guardarFinalizadoTras(s: ComboFormState) = s.copy(isSubmitting = false)

    /**
     * Stores the save error message; null clears it.
     */
    private fun errorAlGuardarEstado(mensaje: String?, s: ComboFormState) =
        s.copy(formError = mensaje)
}
