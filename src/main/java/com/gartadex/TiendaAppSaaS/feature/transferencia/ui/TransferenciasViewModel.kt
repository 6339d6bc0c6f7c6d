/*
 * Drives the inventory-transfer screen: a paginated list filtered by state, a side panel with one
 * transfer's detail, a create form with an origin-stock picker and stacked lines, and dialogs to
 * void a transfer or edit its metadata. All screen state lives in one MutableStateFlow, and every
 * change goes through update with copy. Requests run through ejecutarOperacion with success, error
 * and final callbacks. Each kind of load has a generation counter whose captured value lets late
 * responses of superseded loads be dropped. Creating and voiding send idempotency keys that are
 * reused when the same request is retried.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.cantidadPositivaONull
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.CrearTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.EditarMetadatosTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.ItemTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.domain.TransferenciaRepository
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Constante 1 como Decimal. */
private val UNO = Decimal("1")

/**
 * Optional collaborators default to null, and each null switches off one feature: no arithmetic
 * disables creating and adding lines, no sync leaves thumbnails unloaded, no preferences keeps the
 * default page size, and no bus drops notices.
 */
@OptIn(ExperimentalUuidApi::class)
class TransferenciasViewModel(
    private val repository: TransferenciaRepository,
    private val inventarioRepository: InventarioRepository,
    private val bodegaRepository: BodegaRepository,
    private val presentacionesRepository: PresentacionesRepository,
    private val sessionManager: SessionManager,
    /** Aritmética decimal; null deshabilita la creación. */
    val aritmetica: AritmeticaDecimal? = null,
    /** Resuelve las miniaturas del picker. Default null → sin imagen propia. */
    private val productoSync: ProductoSyncRepository? = null,
    /** Tamaño de página persistido; sin él se usa el tamaño por defecto de [ListadoPaginado.TRANSFERENCIAS]. */
    private val preferencias: PreferenciasListado? = null,
    /** Bus de mensajes de overlay; null deja los avisos inertes. */
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {
    // Single state holder for the screen. The initial page size is read once at construction,
    // falling back to the list default when there is no preference store or no stored value.
    private val _uiState = MutableStateFlow(
        TransferenciasUiState(
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.TRANSFERENCIAS)
                ?: ListadoPaginado.TRANSFERENCIAS.porDefecto,
        ),
    )

    // Read-only view for the UI. Writes go through _uiState.update, so concurrent callbacks apply
    // their copies atomically.
    val uiState: StateFlow<TransferenciasUiState> = _uiState.asStateFlow()

    // Set before the permission check, so the first-load work runs at most once per view model,
    // even when permission is denied.
    private var cargaInicialEjecutada = false

    // Contadores de generación: las respuestas de una carga ya superada se ignoran.
    private var origenGeneracion = 0

    // Bumped by each presentation load, by changing origin, by clearing the editor and by leaving
    // the form, so a late combo response never fills a newer editor.
    private var presentacionesGeneracion = 0

    // Bumped only by cargar. It guards the page, isLoading and error writes of list responses.
    private var listaGeneracion = 0

    // Bumped by cargarDetalle and when the panel closes or switches to create, so a detail that
    // arrives afterwards is dropped.
    private var detalleGeneracion = 0

    // Bumped by each cargarBodegas call that is not skipped because a load is already running.
    private var bodegasGeneracion = 0

    // Read from the session on every access, so permission changes in the session apply without
    // recreating the view model.
    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.INVENTARIO_VER)

    val puedeTransferir: Boolean
        get() = sessionManager.hasPermission(AppPermission.INVENTARIO_TRANSFERIR)

    /** Crear requiere permiso de transferir y aritmética decimal disponible. */
    val puedeCrear: Boolean get() = puedeTransferir && aritmetica != null

    /** Emite el aviso en el bus de overlay, si hay uno. */
    private fun avisar(mensaje: UiMessage) {
        // With no bus the message is discarded.
        uiMessageBus?.emit(mensaje)
    }

    // On the first call, a user without view permission gets permisoDenegado and no request is
    // made; otherwise page 0 of the current filter is loaded.
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        cargar(page = 0)
    }

    // region --- Lista -------------------------------------------------------

    fun cambiarFiltro(filtro: TransferenciaFiltroTab) {
        // Choosing the active tab again does nothing, which avoids a reload that would also jump
        // back to page 0.
        if (filtro == _uiState.value.filtro) return
        _uiState.update { it.copy(filtro = filtro) }
        cargar(page = 0)
    }

    /** Recarga en página 0 con el nuevo tamaño y lo persiste como preferencia. */
    fun cambiarPageSize(nuevo: Int) {
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        // Persisting runs in its own coroutine and is not awaited; the reload below starts at once
        // with the new size already in state.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.TRANSFERENCIAS, nuevo) }
        cargar(page = 0)
    }

    // Only stores the text; this call triggers no reload.
    fun updateBusqueda(texto: String) {
        _uiState.update { it.copy(busqueda = texto) }
    }

    fun cargarPagina(page: Int) {
        // Negative page numbers are ignored.
        if (page < 0) return
        cargar(page)
    }

    fun refresh() {
        // Reloads the page currently shown, keeping filter and size. It is skipped while a list
        // load is running, so it never supersedes that load.
        if (puedeVer && !_uiState.value.isLoading) cargar(_uiState.value.page.number)
    }

    // Loads one page using the filter and page size captured at call time. The generation taken
    // here makes every callback of an older load return without touching state.
    private fun cargar(page: Int) {
        val generacion = ++listaGeneracion
        val snapshot = _uiState.value
        val estado = snapshot.filtro.estado
        // La consulta identifica el filtro y el tamaño de la página pedida.
        val consulta = estado to snapshot.pageSize
        // The previous error is cleared up front so a stale message is not shown next to the
        // loading indicator.
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            exclusiva = false,
            operacion = "listarTransferencias",
            onSuccess = { pagina ->
                if (generacion != listaGeneracion) return@ejecutarOperacion
                _uiState.update {
                    // listaConsulta records which filter state and page size the painted page
                    // belongs to; manejarErrorLista compares against it.
                    it.copy(
                        page = pagina,
                        cargado = true,
                        listaConsulta = consulta,
                        isLoading = false,
                        error = null,
                    )
                }
            },
            onError = { e ->
                if (generacion != listaGeneracion) return@ejecutarOperacion
                manejarErrorLista(e, consulta)
            },
            onFinal = {
                if (generacion != listaGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(isLoading = false) }
            },
        ) { repository.listarPaginado(estado, page, snapshot.pageSize) }
    }

    /** Si la consulta fallida no es la que está pintada, la lista mostrada se descarta. */
    private fun manejarErrorLista(e: BackendException, consulta: Pair<String?, Int>) {
        // A plan-limit error opens the dialog and still falls through to set the inline message. A
        // 403 instead flags permission denial and returns without any message.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        val mensaje = e.mensaje.ifBlank { "Error al cargar transferencias" }
        _uiState.update {
            // Example: the list shows state A with size 20, the user switches to state B and that
            // load fails. consulta (B, 20) differs from listaConsulta (A, 20), so page A is
            // cleared instead of being shown under tab B.
            if (it.listaConsulta == consulta) {
                it.copy(error = mensaje)
            } else {
                it.copy(
                    page = PageResponse(),
                    cargado = false,
                    listaConsulta = null,
                    error = mensaje,
                )
            }
        }
    }

    // endregion

    // region --- Detalle -------------------------------------------------------

    /** Abre el detalle de la transferencia; no hace nada si ya está abierto. */
    fun seleccionar(id: Long) {
        val s = _uiState.value
        // The selection cannot change while a create request is submitting.
        if (s.isSubmitting) return
        if (s.selectedId == id && s.panelMode == TransferenciaPanelMode.DETALLE) return
        // Leaving the create form invalidates its in-flight presentation and origin-stock loads,
        // so their responses cannot write into the form afterwards.
        presentacionesGeneracion++
        origenGeneracion++
        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = TransferenciaPanelMode.DETALLE,
                anular = null,
                editar = null,
            )
        }
        // The previous detail is discarded, so the panel never shows another transfer's data while
        // the new one loads.
        cargarDetalle(id, conservar = false)
    }

    /** Cierra el panel completo. Inerte mientras haya una operación del panel en curso. */
    fun cerrarPanel() {
        val s = _uiState.value
        if (s.isSubmitting || s.anular?.isSubmitting == true || s.editar?.isSubmitting == true) return
        // All three generations are bumped so that detail, stock or presentation responses still
        // in flight are dropped. The pending creation key is also forgotten, so the next create
        // starts with a fresh one.
        detalleGeneracion++
        origenGeneracion++
        presentacionesGeneracion++
        crearIntento = null
        _uiState.update {
            it.copy(
                selectedId = null,
                panelMode = TransferenciaPanelMode.NONE,
                detalle = null,
                detalleError = null,
                form = TransferenciaFormState(),
                formError = null,
                anular = null,
                editar = null,
            )
        }
    }

    /** Vuelve del selector de productos al formulario; en otro caso cierra el panel. */
    fun atras() {
        if (_uiState.value.panelMode == TransferenciaPanelMode.SELECCION_PRODUCTO) {
            volverACrear()
        } else {
            cerrarPanel()
        }
    }

    fun refreshDetalle() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        // A refresh is allowed only in detail mode and not while a detail load is running. It
        // keeps the shown detail visible during the reload.
        if (s.panelMode != TransferenciaPanelMode.DETALLE || s.isDetalleLoading) return
        cargarDetalle(id, conservar = true)
    }

    // With conservar, the current detail is kept only if it belongs to the same id; otherwise it
    // is cleared until the response arrives.
    private fun cargarDetalle(id: Long, conservar: Boolean) {
        val generacion = ++detalleGeneracion
        _uiState.update {
            it.copy(
                detalle = if (conservar) it.detalle?.takeIf { d -> d.id == id } else null,
                isDetalleLoading = true,
                detalleError = null,
            )
        }
        // In onError the plan-limit dialog opens whatever the generation; only the inline
        // detalleError is gated by it.
        ejecutarOperacion(
            exclusiva = false,
            operacion = "detalleTransferencia",
            onSuccess = { detalle ->
                if (generacion != detalleGeneracion) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        detalle = detalle,
                        isDetalleLoading = false,
                        detalleError = null,
                    )
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                if (generacion == detalleGeneracion) {
                    val mensaje = e.mensaje.ifBlank { "No se pudo cargar la transferencia" }
                    _uiState.update { s -> s.copy(detalleError = mensaje) }
                }
            },
            onFinal = {
                if (generacion != detalleGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(isDetalleLoading = false) }
            },
        ) { repository.obtenerPorId(id) }
    }

    // endregion

    // region --- Crear (form + selector de origen + selector de producto) ----------

    /** Abre el formulario de creación vacío y carga las bodegas si aún no están. */
    fun abrirCrear() {
        // Requires puedeCrear and no submission in flight. Opening resets the form and any pending
        // idempotency key.
        if (!puedeCrear || _uiState.value.isSubmitting) return
        crearIntento = null
        // Bumping the detail generation drops a detail still loading for a previously selected
        // transfer.
        detalleGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                panelMode = TransferenciaPanelMode.CREAR,
                detalle = null,
                detalleError = null,
                form = TransferenciaFormState(),
                formError = null,
                anular = null,
                editar = null,
            )
        }
        // Warehouses are fetched once and reused across openings. A failed load leaves the list
        // empty, so the next opening tries again.
        if (_uiState.value.bodegas.isEmpty()) cargarBodegas()
    }

    fun cargarBodegas() {
        // A call made while a load runs returns early, so only one warehouse request is active at
        // a time.
        if (_uiState.value.bodegasLoading) return
        val gen = ++bodegasGeneracion
        _uiState.update { it.copy(bodegasLoading = true, bodegasError = null) }
        ejecutarOperacion(
            exclusiva = false,
            operacion = "bodegasTransferencia",
            onSuccess = { lista ->
                if (gen != bodegasGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(bodegasLoading = false, bodegas = lista) }
            },
            onError = { e ->
                if (gen != bodegasGeneracion) return@ejecutarOperacion
                _uiState.update { s -> s.copy(bodegasLoading = false, bodegasError = e.mensaje) }
            },
            onFinal = {
                if (gen != bodegasGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(bodegasLoading = false) }
            },
        ) { bodegaRepository.listar() }
    }

    // Every form edit also clears the top-level formError, so a submit error disappears as soon as
    // the user changes anything.
    private fun updateForm(transform: (TransferenciaFormState) -> TransferenciaFormState) {
        _uiState.update { it.copy(form = transform(it.form), formError = null) }
    }

    // ========================================================================
    // BODEGA ORIGEN: alimenta el picker con su stock disponible
    // ========================================================================

    /** Cambiar el origen descarta las líneas y el editor y recarga el stock del
     *  nuevo origen. El destino no se toca; si resulta igual al origen lo marca
     *  [confirmarCrear]. */
    fun seleccionarOrigen(bodegaId: Long) {
        // The editor is reset below, so its in-flight presentation load is invalidated first.
        presentacionesGeneracion++
        updateForm { it.copy(
            origenId = bodegaId,
            lineas = emptyList(), errorLineas = null,
            productosOrigen = emptyList(), productosError = null, editorProducto = null,
            editorPresentaciones = emptyList(), editorPresentacionId = null,
            editorCantidad = "", editorErrorCantidad = null, editorCargandoPresentaciones = false,
            errorOrigen = null,
        ) }
        // Inside this call the origin generation is bumped, which supersedes any load still
        // running for the previous origin.
        cargarProductosOrigen(bodegaId)
    }

    fun seleccionarDestino(bodegaId: Long) {
        updateForm { it.copy(destinoId = bodegaId, errorDestino = null) }
    }

    // Text fields are truncated as they are typed: 40 characters here, 80 for the reference and
    // 255 for the observation.
    fun setMotivoTraslado(v: String) = updateForm { it.copy(motivoTraslado = v.take(40)) }

    fun setReferenciaExterna(v: String) = updateForm { it.copy(referenciaExterna = v.take(80)) }

    fun setObservacion(v: String) = updateForm { it.copy(observacion = v.take(255)) }

    /** Reintenta la carga del stock del origen seleccionado. */
    fun recargarProductosOrigen() {
        // Without a selected origin there is nothing to reload.
        val origenId = _uiState.value.form.origenId ?: return
        cargarProductosOrigen(origenId)
    }

    private fun cargarProductosOrigen(bodegaId: Long) {
        // This counter is also bumped by seleccionar and cerrarPanel, so leaving the form drops
        // this load too.
        val generacion = ++origenGeneracion
        // Old stock is cleared before the request so the picker never lists the previous origin's
        // products while the new ones load.
        updateForm { it.copy(productosOrigen = emptyList(), cargandoProductos = true, productosError = null) }
        ejecutarOperacion(
            // Una carga obsoleta (otro origen o una recarga posterior) no escribe.
            exclusiva = false,
            operacion = "productosOrigenTransferencia",
            onSuccess = { pagina ->
                if (generacion != origenGeneracion) return@ejecutarOperacion
                updateForm { f -> f.copy(productosOrigen = pagina.content.comoProductosOrigen()) }
                cargarThumbs(pagina.content.map { p -> p.productoId })
            },
            onError = { e ->
                if (generacion != origenGeneracion) return@ejecutarOperacion
                updateForm { f -> f.copy(productosError = e.mensaje) }
            },
            onFinal = { if (generacion == origenGeneracion) updateForm { it.copy(cargandoProductos = false) } },
        ) {
            // Every page of the origin's stock, since the picker searches only what is loaded.
            var pagina = inventarioRepository.stockPorBodega(bodegaId, 0, 200)
            // Example with 450 products: page 0 holds 200 and is not last, page 1 adds 200, and
            // page 2 adds 50 and is last, giving one page with 450 items.
            var numero = 0
            // The loop stops on the last page or on an empty page.
            while (!pagina.last && pagina.content.isNotEmpty()) {
                val siguiente = inventarioRepository.stockPorBodega(bodegaId, ++numero, 200)
                // The merged page takes its metadata from the latest page fetched, while its
                // content accumulates all pages so far.
                pagina = siguiente.copy(content = pagina.content + siguiente.content)
            }
            pagina
        }
    }

    // ========================================================================
    // IMÁGENES DEL SELECTOR
    // ========================================================================

    private fun cargarThumbs(ids: List<Long>) {
        val sync = productoSync ?: return
        // Duplicates are removed, and only ids with no entry in thumbs are requested; nothing is
        // fetched when every id is already present.
        val faltan = ids.distinct().filterNot { _uiState.value.thumbs.containsKey(it) }
        if (faltan.isEmpty()) return
        // Runs outside ejecutarOperacion, with no generation check. Results are merged into the
        // existing map, and new entries replace equal keys.
        viewModelScope.launch {
            val nuevas = sync.obtenerUrlsThumb(faltan)
            _uiState.update { it.copy(thumbs = it.thumbs + nuevas) }
        }
    }

    // ========================================================================
    // PICKER DE PRODUCTOS
    // ========================================================================

    /** Abre el picker sobre el stock del origen ya cargado; la búsqueda es local. */
    fun abrirSelectorProducto() {
        val form = _uiState.value.form
        // The picker searches loaded stock, so it cannot open without an origin or while that
        // stock is loading. Each opening starts with an empty search.
        if (form.origenId == null || form.cargandoProductos) return
        updateForm { it.copy(busquedaProducto = "") }
        _uiState.update { it.copy(panelMode = TransferenciaPanelMode.SELECCION_PRODUCTO) }
    }

    fun volverACrear() {
        _uiState.update { it.copy(panelMode = TransferenciaPanelMode.CREAR) }
    }

    /** Filtra localmente el stock cargado del origen. */
    fun buscarProducto(query: String) {
        updateForm { it.copy(busquedaProducto = query) }
    }

    // ========================================================================
    // EDITOR INLINE: producto → presentación → cantidad
    // ========================================================================

    fun seleccionarProductoEditor(producto: TransProductoUi) {
        updateForm {
            it.copy(
                editorProducto = producto,
                editorPresentaciones = emptyList(),
                editorPresentacionId = null,
                editorCantidad = "",
                editorErrorCantidad = null,
            )
        }
        // Returns to the form before loading, so the presentation combo fills in on the create
        // panel.
        volverACrear()
        cargarPresentacionesEditor(producto.productoId)
    }

    private fun cargarPresentacionesEditor(productoId: Long) {
        // A failure is shown through editorErrorCantidad, next to the quantity field, not as a
        // form error.
        val generacion = ++presentacionesGeneracion
        updateForm { it.copy(editorCargandoPresentaciones = true) }
        ejecutarOperacion(
            // Solo escribe la carga de la generación vigente; el error va inline en el editor.
            exclusiva = false,
            operacion = "presentacionesTransferencia",
            onSuccess = { lista ->
                if (generacion != presentacionesGeneracion) return@ejecutarOperacion
                updateForm { f -> f.copy(editorPresentaciones = lista.comoPresentaciones()) }
            },
            onError = {
                if (generacion != presentacionesGeneracion) return@ejecutarOperacion
                updateForm { f -> f.copy(editorErrorCantidad = "No se pudieron cargar las presentaciones") }
            },
            onFinal = { if (generacion == presentacionesGeneracion) updateForm { it.copy(editorCargandoPresentaciones = false) } },
        ) { presentacionesRepository.listarParaInventario(productoId) }
    }

    // Choosing a presentation, like typing a quantity, clears the previous inline error.
    fun setEditorPresentacion(presentacionId: Long) {
        updateForm { it.copy(editorPresentacionId = presentacionId, editorErrorCantidad = null) }
    }

    fun setEditorCantidad(texto: String) {
        updateForm { it.copy(editorCantidad = texto, editorErrorCantidad = null) }
    }

    fun limpiarEditor() {
        // Invalida una carga del combo en vuelo: sin esto una respuesta tardía de
        // presentaciones escribiría sobre el editor ya limpio.
        presentacionesGeneracion++
        updateForm {
            it.copy(
                editorProducto = null,
                editorPresentaciones = emptyList(),
                editorPresentacionId = null,
                editorCantidad = "",
                editorErrorCantidad = null,
                editorCargandoPresentaciones = false,
            )
        }
    }

    // ========================================================================
    // LINEAS APILADAS (por producto+presentación)
    // ========================================================================

    /** Convierte a cantidad base, valida contra el disponible en origen (sumando las
     *  líneas ya agregadas del mismo producto) y agrega la línea o la acumula en la
     *  existente de igual producto y presentación. */
    fun agregarLinea() {
        // Without arithmetic nothing happens; puedeCrear is also false in that case.
        val al = aritmetica ?: return
        val f = _uiState.value.form
        val producto = f.editorProducto ?: return
        val presentacion = f.editorPresentacionSeleccionada
        if (presentacion == null) {
            updateForm { it.copy(editorErrorCantidad = "Selecciona la presentación") }
            return
        }
        // A null result means the typed text was not accepted as a quantity.
        val cantidad = cantidadPositivaONull(f.editorCantidad)
        if (cantidad == null) {
            updateForm { it.copy(editorErrorCantidad = "Ingresa una cantidad válida") }
            return
        }
        // Factor 1 skips the multiplication. Example: a presentation with factor 12 and quantity 2
        // gives cantidadBase 24.
        val cantidadBase = if (presentacion.factor == UNO) cantidad
        else al.multiplicar(cantidad, presentacion.factor)
        // Sums base quantities of every line of this product across all its presentations, since
        // they all draw on the same origin stock.
        val yaAgregado = f.lineas
            .filter { it.productoId == producto.productoId }
            .fold(Decimal.ZERO) { acc, d -> acc.mas(d.cantidadBase) }
        // Example: disponibleBase 30, 10 already added and a new 24: 24 + 10 - 30 = 4 > 0, so the
        // line is rejected. A total of exactly 30 is accepted.
        if (cantidadBase.mas(yaAgregado).minus(producto.disponibleBase).signum() > 0) {
            updateForm { it.copy(editorErrorCantidad = "Excede el disponible en origen") }
            return
        }
        updateForm {
            // A repeat of the same product and presentation is added to the existing line, in both
            // quantity and base quantity. A different presentation gets its own line.
            val existente = it.lineas.indexOfFirst { d ->
                d.productoId == producto.productoId && d.presentacionId == presentacion.id
            }
            val lineas = if (existente >= 0) {
                it.lineas.mapIndexed { i, d ->
                    if (i == existente) {
                        d.copy(
                            cantidad = d.cantidad.mas(cantidad),
                            cantidadBase = d.cantidadBase.mas(cantidadBase),
                        )
                    } else {
                        d
                    }
                }
            } else {
                it.lineas + TransferenciaLineaForm(
                    productoId = producto.productoId,
                    productoNombre = producto.nombre,
                    productoCodigo = producto.codigo,
                    presentacionId = presentacion.id,
                    presentacionNombre = presentacion.nombre,
                    unidadAbrev = presentacion.unidadAbrev,
                    factor = presentacion.factor,
                    cantidad = cantidad,
                    cantidadBase = cantidadBase,
                    disponibleBase = producto.disponibleBase,
                )
            }
            // After a successful add the editor is emptied, so the next product starts from
            // scratch.
            it.copy(
                lineas = lineas,
                editorProducto = null,
                editorPresentaciones = emptyList(),
                editorPresentacionId = null,
                editorCantidad = "",
                editorErrorCantidad = null,
                errorLineas = null,
            )
        }
    }

    fun quitarLinea(index: Int) {
        // Removes by position; an index outside the list leaves it unchanged.
        updateForm { it.copy(lineas = it.lineas.filterIndexed { i, _ -> i != index }) }
    }

    // ========================================================================
    // CREAR (validación del formulario con feedback inline; gate isSubmitting)
    // ========================================================================

    /** Clave de idempotencia y cuerpo del último intento de creación: un reintento
     *  con el mismo cuerpo reutiliza la clave. */
    private var crearIntento: Pair<String, CrearTransferenciaRequest>? = null

    fun confirmarCrear() {
        val s = _uiState.value
        // Repeated submits are ignored while isSubmitting is true.
        if (s.isSubmitting || !puedeCrear) return

        val f = s.form
        // Starts from the form with its three errors cleared and sets each again only if its check
        // still fails, so fixed fields lose their old message.
        var errores = f.copy(errorOrigen = null, errorDestino = null, errorLineas = null)
        if (f.origenId == null) errores = errores.copy(errorOrigen = "Selecciona la bodega origen")
        if (f.destinoId == null) {
            errores = errores.copy(errorDestino = "Selecciona la bodega destino")
        } else if (f.origenId == f.destinoId) {
            errores = errores.copy(errorDestino = "Debe ser distinta a la origen")
        }
        if (f.lineas.isEmpty()) errores = errores.copy(errorLineas = "Agrega al menos un producto")
        if (errores.errorOrigen != null || errores.errorDestino != null || errores.errorLineas != null) {
            // Writes the form directly instead of through updateForm, so an existing formError is
            // left as it is.
            _uiState.update { it.copy(form = errores) }
            return
        }

        // The !! operators rely on the validation above, which returns when either id is null.
        // Optional texts are trimmed and sent as null when blank.
        val cuerpo = CrearTransferenciaRequest(
            bodegaOrigenId = f.origenId!!,
            bodegaDestinoId = f.destinoId!!,
            motivoTraslado = f.motivoTraslado.trim().takeIf { it.isNotBlank() },
            referenciaExterna = f.referenciaExterna.trim().takeIf { it.isNotBlank() },
            observacion = f.observacion.trim().takeIf { it.isNotBlank() },
            items = f.lineas.map {
                ItemTransferenciaRequest(
                    productoId = it.productoId,
                    presentacionId = it.presentacionId,
                    cantidadPresentacion = it.cantidad,
                )
            },
        )
        // Example: a first attempt fails on the network, and resending without edits builds an
        // equal body, so the key is reused. Changing any field or line produces a fresh UUID.
        val key = crearIntento?.takeIf { it.second == cuerpo }?.first ?: Uuid.random().toString()
        crearIntento = key to cuerpo
        _uiState.update { it.copy(isSubmitting = true, formError = null) }
        // On success the key is dropped and isSubmitting is cleared before refresh and
        // seleccionar; seleccionar returns early while isSubmitting is true. On error the key is
        // kept for a retry.
        ejecutarOperacion(
            exclusiva = true,
            operacion = "crearTransferencia",
            onSuccess = { resp ->
                crearIntento = null
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        panelMode = TransferenciaPanelMode.NONE,
                        form = TransferenciaFormState(),
                        formError = null,
                    )
                }
                avisar(OverlayMessages.exitoOperacion("Transferencia registrada"))
                // Recarga la lista y deja seleccionada la transferencia creada.
                refresh()
                seleccionar(resp.id)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "Error al registrar la transferencia" }
                _uiState.update { state -> state.copy(formError = mensaje) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onBusy = { _uiState.update { it.copy(isSubmitting = false) } },
            onFinal = { _uiState.update { it.copy(isSubmitting = false) } },
        ) { repository.crear(key, cuerpo) }
    }

    // endregion

    // region --- Anular ----------------------------------------------------------

    fun abrirAnular() {
        val detalle = _uiState.value.detalle ?: return
        // Voiding needs transfer permission and a detail whose state esTransferenciaActiva
        // accepts. The dialog starts empty and without a key.
        if (!puedeTransferir || !esTransferenciaActiva(detalle.estado)) return
        _uiState.update { it.copy(anular = AnularTransferenciaState()) }
    }

    fun cerrarAnular() {
        // The dialog cannot be dismissed while its request runs.
        if (_uiState.value.anular?.isSubmitting == true) return
        _uiState.update { it.copy(anular = null) }
    }

    fun updateMotivoAnulacion(motivo: String) {
        _uiState.update {
            it.copy(
                anular = it.anular?.copy(
                    motivo = motivo.take(255),
                    motivoError = null,
                    error = null,
                    // La clave cubre la intención, no el texto: un motivo cambiado es otra operación.
                    idempotencyKey = null,
                ),
            )
        }
    }

    fun confirmarAnulacion() {
        val dialog = _uiState.value.anular ?: return
        if (dialog.isSubmitting) return
        val id = _uiState.value.selectedId ?: return
        val motivo = dialog.motivo.trim()
        // A motive that is blank after trimming is rejected inline, and no request is made.
        if (motivo.isEmpty()) {
            _uiState.update { it.copy(anular = dialog.copy(motivoError = "Indica el motivo de la anulación")) }
            return
        }
        // La clave se conserva en el diálogo para que un reintento reutilice la misma.
        val key = dialog.idempotencyKey ?: Uuid.random().toString()
        _uiState.update { it.copy(anular = dialog.copy(isSubmitting = true, error = null, idempotencyKey = key)) }
        // There is no onFinal: success removes the dialog, while error and busy clear isSubmitting
        // on the dialog if it is still open. After success the detail reloads and keeps the
        // current detail visible meanwhile.
        ejecutarOperacion(
            exclusiva = true,
            operacion = "anularTransferencia",
            onSuccess = {
                _uiState.update { it.copy(anular = null) }
                avisar(OverlayMessages.exitoOperacion("Transferencia anulada"))
                // Recarga el detalle y la lista con el estado nuevo.
                cargarDetalle(id, conservar = true)
                refresh()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "No se pudo anular la transferencia" }
                _uiState.update { s -> s.copy(anular = s.anular?.copy(isSubmitting = false, error = mensaje)) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onBusy = {
                _uiState.update {
                    it.copy(anular = it.anular?.copy(isSubmitting = false, error = "Hay otra operación en curso"))
                }
            },
        ) { repository.anular(key, id, motivo) }
    }

    // endregion

    // region --- Editar metadatos -------------------------------------------------

    fun abrirEditar() {
        val detalle = _uiState.value.detalle ?: return
        // Same gate as voiding. The dialog is prefilled from the loaded detail, with nulls shown
        // as empty text.
        if (!puedeTransferir || !esTransferenciaActiva(detalle.estado)) return
        _uiState.update {
            it.copy(
                editar = EditarMetadatosState(
                    motivoTraslado = detalle.motivoTraslado.orEmpty(),
                    referenciaExterna = detalle.referenciaExterna.orEmpty(),
                    observacion = detalle.observacion.orEmpty(),
                ),
            )
        }
    }

    fun cerrarEditar() {
        // Closing is blocked while the save runs.
        if (_uiState.value.editar?.isSubmitting == true) return
        _uiState.update { it.copy(editar = null) }
    }

    // Does nothing when the dialog is closed. Every change clears the dialog's last error.
    fun updateEditar(transform: (EditarMetadatosState) -> EditarMetadatosState) {
        _uiState.update {
            it.copy(editar = it.editar?.let { e -> transform(e).copy(error = null) })
        }
    }

    fun confirmarEditar() {
        val dialog = _uiState.value.editar ?: return
        if (dialog.isSubmitting) return
        val id = _uiState.value.selectedId ?: return
        // Unlike creation, trimmed texts are sent even when empty instead of as null, and no
        // idempotency key is used.
        val cuerpo = EditarMetadatosTransferenciaRequest(
            observacion = dialog.observacion.trim(),
            referenciaExterna = dialog.referenciaExterna.trim(),
            motivoTraslado = dialog.motivoTraslado.trim(),
        )
        _uiState.update {
            it.copy(editar = dialog.copy(isSubmitting = true, error = null))
        }
        // On success the dialog closes and the detail and list reload. On error or busy the
        // message goes into the dialog, which stays open for a retry.
        ejecutarOperacion(
            exclusiva = true,
            operacion = "editarMetadatosTransferencia",
            onSuccess = {
                _uiState.update { it.copy(editar = null) }
                avisar(OverlayMessages.exitoOperacion("Transferencia actualizada"))
                cargarDetalle(id, conservar = true)
                refresh()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "No se pudo actualizar la transferencia" }
                _uiState.update { s -> s.copy(editar = s.editar?.copy(isSubmitting = false, error = mensaje)) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onBusy = {
                _uiState.update {
                    it.copy(editar = it.editar?.copy(isSubmitting = false, error = "Hay otra operación en curso"))
                }
            },
        ) { repository.editarMetadatos(id, cuerpo) }
    }

    // endregion
}
