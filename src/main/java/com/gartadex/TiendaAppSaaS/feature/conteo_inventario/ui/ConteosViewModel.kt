/*
 * Drives the inventory count screen: a paginated list of counts, plus a side panel whose visible
 * mode is the top of a stack (pila) of ConteoPanelMode. It also drives the dialogs to create,
 * confirm, void, seed, register and capture. All screen state is one ConteosUiState in a
 * MutableStateFlow, replaced through update with data-class copies. Each asynchronous load
 * captures an integer generation counter at launch and applies its result only if that counter is
 * still current, so a late answer never overwrites a newer one. Writes carry idempotency keys that
 * are reused while the same request is retried. Opening a new root view first bumps those counters
 * and clears product and capture state.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AgregarRegistroConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CapturaConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearConteoInicialRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearRevisionConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosOrden
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val LIMITE_SELECTOR = 300

/**
 * Minimum length for pareceCodigoBarras. Text of 8 or more characters, all digits, counts as a
 * scanned barcode: "75012345" qualifies, while "7501234" and "7501A345" do not.
 */
private const val MIN_DIGITOS_CODIGO = 8

/**
 * Largest integer part confirmarCaptura accepts. Digit-only text of 8+ characters is diverted to
 * barcode lookup first, so this limit only rejects input with a decimal point: "1234567890.5" (10
 * integer digits) is invalid, "123456789.5" passes.
 */
private const val MAX_ENTEROS_CANTIDAD = 9

/** Hasta 16 dígitos enteros y, opcionalmente, hasta 4 decimales. */
private val CANTIDAD_CAPTURA = Regex("""\d{0,16}(\.\d{0,4})?""")

/**
 * Rounds of the post-seed verification loop. Each round waits ESPERA_VERIFICACION_SIEMBRA_MS
 * before querying, so the first check happens 3 s after the lost reply and the last after 40
 * rounds.
 */
private const val INTENTOS_VERIFICACION_SIEMBRA = 40          // × 3 s ≈ 2 min

/**
 * Pause before every verification query, the first included, in milliseconds as delay expects.
 */
private const val ESPERA_VERIFICACION_SIEMBRA_MS = 3_000L

/**
 * Optional dependencies switch features off instead of failing. Without productoSync, revision
 * creation, catalog search, scanning and thumbnails return early. Without aritmetica, equivalents
 * and per-presentation costs come back null or empty. Without preferencias, page sizes use the
 * ListadoPaginado defaults.
 */
class ConteosViewModel(
    private val repository: ConteoRepository,
    private val bodegaRepository: BodegaRepository,
    private val sessionManager: SessionManager,
    private val productoSync: ProductoSyncRepository? = null,
    private val preferencias: PreferenciasListado? = null,
    /** Bus global de avisos normales. */
    private val uiMessageBus: UiMessageBus? = null,
    private val deviceInfo: DeviceInfoProvider? = null,
    /** Aritmética decimal; opcional. */
    private val aritmetica: AritmeticaDecimal? = null
) : BaseViewModel() {
    /**
     * The initial state already has hasta set to today in the company's time zone (the named zone
     * is used when the session has none) and desde set to null. So filtrosAvanzadosCount starts at
     * 1, and the first list request already sends that hasta.
     */
    internal val _uiState = MutableStateFlow(
        ConteosUiState(
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.CONTEOS)
                ?: ListadoPaginado.CONTEOS.porDefecto,
            // Fecha por defecto en la zona horaria de la empresa.
            hasta = hoyEmpresa(
                sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
            ).toString()
        )
    )

    /**
     * Read-only view for the UI; inside this class every change goes through _uiState.update with
     * copies.
     */
    val uiState: StateFlow<ConteosUiState> = _uiState.asStateFlow()

    /**
     * Set before the permission check, so a user without view permission gets permisoDenegado once
     * and later calls return immediately.
     */
    private var cargaInicialEjecutada = false

    /** Token de generación del listado: un resultado atrasado no pisa uno vigente. */
    private var listaGeneracion = 0

    /**
     * Bumped by cargarDetalle, cerrarPanel, abrirCrear and abrirCapturaInicial opened from the
     * list. A detail response is applied only while the value it captured is still current.
     */
    private var detalleGeneracion = 0

    /**
     * Ticket for cargarBodegas: the success, error and final callbacks of an older load are
     * ignored once a newer load has started.
     */
    private var bodegasGeneracion = 0

    /**
     * Guards the create-form product search. cerrarPanel, seleccionar and abrirCapturaInicial also
     * bump it, so a search finishing after the form was reset does not write into it.
     */
    private var busquedaGeneracion = 0

    /**
     * Running create-form search; each new search cancels it before launching its own.
     */
    private var busquedaJob: Job? = null

    /**
     * Only one seed verification loop runs at a time; iniciarVerificacionSiembra returns while
     * this job is active.
     */
    private var verificacionSiembraJob: Job? = null

    /**
     * Shared ticket for both views of the registered-products list (records and products). A load
     * applies only if no later load, volver or limpiarProductos has bumped it.
     * escanearProductoRegistrado reads it without bumping.
     */
    internal var productosRegGeneracion = 0

    /**
     * Ticket for cargarParticipantes, bumped when the products view is left or cleared so a late
     * participant list is dropped.
     */
    private var participantesGeneracion = 0

    /**
     * Ticket for the single-product view; cargarProductoDelConteo increments it, and only the
     * newest response is written.
     */
    private var productoGeneracion = 0

    /**
     * Ticket for cargarPresentaciones. cerrarRegistro and limpiarProductos bump it so
     * presentations arriving after the dialog closed are ignored.
     */
    private var presentacionesGeneracion = 0

    /**
     * Debounce and scan job of the registered-products list. It is cancelled before each new
     * query, when the panel is opened or left, and in limpiarProductos.
     */
    private var productosRegJob: Job? = null

    /**
     * Capture session number, bumped by every limpiarCaptura. confirmarCaptura acts on the UI only
     * while the number it captured is unchanged. resolverLectura and sincronizarCatalogoSelector
     * pass the number taken at their start to their bodies.
     */
    internal var capturaSesion = 0

    /**
     * Ticket for cargarCapturas, bumped by each load and by limpiarCaptura.
     */
    private var capturasGeneracion = 0

    /**
     * Ticket for the product selector search, bumped by each query, by limpiarSelector and by
     * limpiarCaptura.
     */
    internal var selectorGeneracion = 0

    /**
     * Ticket for cargarDatosCaptura. cerrarDialogoCaptura and limpiarCaptura also bump it, so
     * product data for a closed dialog is dropped.
     */
    private var capturaDatosGeneracion = 0

    /**
     * Running selector search, cancelled by each new query and whenever the selector is cleared.
     */
    private var selectorJob: Job? = null

    /**
     * Idempotency key paired with the revision request it was made for. confirmarCrear reuses the
     * key only while the new request equals the stored one. The pair is cleared on success, on
     * closing the panel and on reopening the form.
     */
    private var crearIntento: Pair<String, CrearRevisionConteoRequest>? = null

    /**
     * Key for creating an initial count, paired with the trimmed observation ("" when blank); it
     * is reused only while that text is unchanged.
     */
    private var crearInicialIntento: Pair<String, String>? = null

    /**
     * Key for confirmarRegistro, paired with the (itemId, cantidad, presentacionId) it was issued
     * for; a change in any of the three yields a new key.
     */
    private var registroIntento: Pair<String, Triple<Long, Decimal, Long?>>? = null

    /**
     * Key for confirmarCaptura, paired with its CapturaIntento. It is reset when a dialog opens
     * for another product, when the dialog closes, and when the capture is cleared.
     */
    private var capturaIntento: Pair<String, CapturaIntento>? = null

    /**
     * Warehouse last picked in a capture dialog; resolverBodegaTrabajo prefers it for the next
     * capture if it is still active.
     */
    private var bodegaRecordada: Long? = null

    /**
     * Whether capture data is requested with costs. It outlives single dialogs, so a new dialog
     * starts with the last choice.
     */
    private var verCostosCaptura = false

    /**
     * Permission properties are read from the session on every access, so they reflect the session
     * at call time rather than at construction.
     */
    val puedeVer: Boolean
        get() = sessionManager.hasPermission(AppPermission.INVENTARIO_FISICO_VER)

    val puedeCrear: Boolean
        get() = sessionManager.hasPermission(AppPermission.INVENTARIO_FISICO_CREAR)

    /**
     * Revisions need both the create permission and productoSync, because their products are
     * picked from the local catalog.
     */
    val puedeCrearRevision: Boolean
        get() = puedeCrear && productoSync != null

    val puedeCapturar: Boolean
        get() = sessionManager.hasPermission(AppPermission.INVENTARIO_FISICO_REGISTRAR_CONTEO)

    val puedeQuitarItem: Boolean
        get() = sessionManager.hasPermission(AppPermission.INVENTARIO_FISICO_ELIMINAR_PRODUCTO)

    /**
     * Gates confirming a revision and seeding an initial count; ADMIN or GERENTE pass without the
     * specific permission.
     */
    val puedeCerrar: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE) ||
            sessionManager.hasPermission(AppPermission.INVENTARIO_FISICO_CERRAR)

    /**
     * Only ADMIN passes by role; every other user needs the void permission.
     */
    val puedeAnular: Boolean
        get() = sessionManager.hasRole(AppRole.ADMIN) ||
            sessionManager.hasPermission(AppPermission.INVENTARIO_FISICO_ANULAR)

    /**
     * Users without this, but with capture permission, have BORRADOR initial counts open straight
     * into capture through irACapturaDesdeLista.
     */
    val puedeVerResumen: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    /**
     * Does nothing when no message bus was supplied.
     */
    internal fun avisar(mensaje: UiMessage) {
        uiMessageBus?.emit(mensaje)
    }

    /**
     * Called from the busy or offline callbacks of write operations, after they reset their own
     * submitting flag.
     */
    private fun avisarOcupado() {
        avisar(
            OverlayMessages.advertencia(
                "Espera un momento",
                "Hay otra operación en curso. Intenta de nuevo cuando termine."
            )
        )
    }

    /**
     * Runs once per ViewModel instance, and loads warehouses and page 0 only when the user may
     * view counts.
     */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        cargarBodegas()
        cargar(0)
    }

    /**
     * Tapping the current tab again does nothing; a different tab reloads from page 0.
     */
    fun cambiarFiltro(filtro: ConteoFiltroTab) {
        if (filtro == _uiState.value.filtro) return
        _uiState.update { it.copy(filtro = filtro) }
        cargar(0)
    }

    /**
     * Saves the new size in the background and reloads page 0 at once, without waiting for the
     * save.
     */
    fun cambiarPageSize(nuevo: Int) {
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.CONTEOS, nuevo) }
        cargar(0)
    }

    /**
     * Only filters the current page in memory through itemsVisibles; no request is made.
     */
    fun updateBusqueda(texto: String) {
        _uiState.update { it.copy(busqueda = texto) }
    }

    /**
     * Negative pages are ignored; no upper bound is checked here.
     */
    fun cargarPagina(page: Int) {
        if (page < 0) return
        cargar(page)
    }

    /**
     * Requests the page currently shown again. It is skipped while a list load runs or without
     * view permission.
     */
    fun refresh() {
        if (puedeVer && !_uiState.value.isLoading) {
            cargar(_uiState.value.page.number)
        }
    }

    /**
     * All query values come from one snapshot taken at launch, and the same values are stored as
     * listaConsulta together with the page. Example: the tab changes during a load, so cargar runs
     * again as generation 2. The generation-1 response arrives later and leaves the state
     * untouched.
     */
    private fun cargar(page: Int) {
        // El token se toma al lanzar: la respuesta de una carga superada ya no se aplica.
        val generacion = ++listaGeneracion
        val snapshot = _uiState.value
        val filtro = snapshot.filtro.estado
        val consulta = ConteoConsulta(filtro, snapshot.pageSize, snapshot.bodegaId, soloMias = snapshot.soloMias, desde = snapshot.desde, hasta = snapshot.hasta)
        // The old error is cleared at start, so a previous failure message is not shown next to
        // the new loading state.
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            // Una lectura: no toma el guard de escritura (se relanza desde el éxito de crear/confirmar).
            evitarDobleClick = false,
            accion = "listarConteos",
            llamada = { repository.listarPaginado(estado = filtro, bodegaId = snapshot.bodegaId, soloMias = snapshot.soloMias, desde = snapshot.desde, hasta = snapshot.hasta, page = page, size = snapshot.pageSize) },
            alExito = { respuesta ->
                _uiState.update {
                    // The check runs inside update, so it compares against the counter value at
                    // the moment the result is applied.
                    if (generacion != listaGeneracion) it
                    else it.copy(
                        isLoading = false,
                        cargado = true,
                        page = respuesta,
                        listaConsulta = consulta
                    )
                }
            },
            manejarError = { e ->
                if (generacion == listaGeneracion) manejarErrorLista(e, consulta)
            },
            alFinalizar = {
                if (generacion == listaGeneracion) _uiState.update { it.copy(isLoading = false) }
            },
            emitirSesionExpirada = false
        )
    }

    /**
     * A plan-limit error opens the blocking dialog and still falls through to set the list error.
     * A 403 only sets permisoDenegado and returns without a message.
     */
    private fun manejarErrorLista(e: BackendException, consulta: ConteoConsulta) {
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        // A blank backend message falls back to a generic text.
        val mensaje = e.mensaje.ifBlank { "Error al cargar los conteos" }
        _uiState.update { actual ->
            // Si la lista mostrada es de otra consulta, se vacía en vez de conservarla.
            if (actual.listaConsulta == consulta) actual.copy(error = mensaje)
            else actual.copy(
                page = PageResponse(),
                isRefreshing = false,
                error = mensaje,
                listaConsulta = null
            )
        }
    }

    /** Carga las bodegas; si ya se están cargando es no-op. El ticket descarta el resultado de una
     * carga anterior que termine después de una más reciente. */
    fun cargarBodegas() {
        // Returns while a load is running, so repeated calls start no parallel request; the ticket
        // still discards a stale callback.
        if (_uiState.value.bodegasLoading) return
        val ticket = ++bodegasGeneracion
        _uiState.update { it.copy(bodegasLoading = true, bodegasError = null) }
        ejecutarOperacion(
            isLoading = false,
            tag = "bodegasConteo",
            onSuccess = {
                if (ticket == bodegasGeneracion) {
                    // bodegasCargadas marks a completed load even when the list comes back empty.
                    _uiState.update { s -> s.copy(bodegas = it, bodegasLoading = false, bodegasCargadas = true) }
                    // A capture opened before the warehouses arrived gets its working warehouse
                    // here.
                    resolverBodegaTrabajo()
                }
            },
            onError = {
                if (ticket == bodegasGeneracion) {
                    // A failed load keeps the warehouses already shown but clears bodegasCargadas.
                    _uiState.update { s -> s.copy(bodegasLoading = false, bodegasCargadas = false) }
                }
            },
            onFinally = {
                if (ticket == bodegasGeneracion) {
                    _uiState.update { s -> s.copy(bodegasLoading = false) }
                }
            },
            block = { bodegaRepository.listar() },
        )
    }

    /**
     * Pushes on top of the stack. panelMode shows the last element, so volver returns to the
     * element below.
     */
    private fun apilar(modo: ConteoPanelMode) {
        _uiState.update { it.copy(pila = it.pila + modo) }
    }

    /** Reemplaza toda la pila por [modo] y cierra los filtros. */
    private fun apilarRaiz(modo: ConteoPanelMode) {
        // Used when a new root view opens (detail, create form, capture from the list), so volver
        // from it closes the whole panel.
        _uiState.update { it.copy(pila = listOf(modo), mostrarFiltros = false) }
    }

    /** Cierra el panel completo, salvo que haya un envío en curso en alguno de sus diálogos. */
    fun cerrarPanel() {
        // Each return guards a dialog with a submission in flight: the panel cannot close under
        // it, so its result still has a place to land.
        val s = _uiState.value
        if (s.form.isSubmitting) return
        if (s.anular?.isSubmitting == true) return
        if (s.confirmar?.isConfirmando == true) return
        if (s.siembra.isSembrando) return
        if (s.registro?.isSubmitting == true) return
        if (s.confirmarItem?.isSubmitting == true) return
        if (s.captura.dialogo?.isSubmitting == true) return
        // Invalidates in-flight detail loads and create-form searches before the reset, so none of
        // them can write data back afterwards.
        detalleGeneracion++
        busquedaGeneracion++
        busquedaJob?.cancel()
        // The next revision submitted will get a fresh idempotency key.
        crearIntento = null
        limpiarProductos()
        // limpiarCaptura itself calls refresh() when captures were saved, reloading the list.
        limpiarCaptura()
        // Clears the selection, stack, detail and the detail's dialogs; crearInicial, siembra and
        // the list filters are kept.
        _uiState.update {
            it.copy(
                selectedId = null,
                pila = emptyList(),
                mostrarFiltros = false,
                detalle = null,
                anular = null,
                confirmar = null,
                form = ConteoCrearFormState(),
                registro = null,
                confirmarItem = null,
                detalleError = null,
                accionMensaje = null,
            )
        }
    }

    /** Retrocede un nivel: primero cierra filtros o el selector abierto, luego desapila el panel. */
    fun volver() {
        // Order matters: overlays close before the stack moves, and a stack of one closes the
        // whole panel through cerrarPanel and its submission guards.
        val s = _uiState.value
        if (s.mostrarFiltros) {
            cerrarFiltros()
            return
        }
        if (s.productosRegistrados.mostrarFiltros) {
            cerrarFiltrosProductosRegistrados()
            return
        }
        // In capture, a pending selector search is cleared first, unless a capture dialog is open
        // on top of it.
        if (s.panelMode == ConteoPanelMode.CAPTURA &&
            s.captura.selectorQuery.isNotEmpty() &&
            s.captura.dialogo == null
        ) {
            limpiarSelector()
            return
        }
        if (s.pila.size <= 1) {
            cerrarPanel()
            return
        }
        // A deeper stack still refuses to pop while the create form or a capture dialog is
        // submitting.
        if (s.panelMode == ConteoPanelMode.CREAR && s.form.isSubmitting) return
        if (s.panelMode == ConteoPanelMode.CAPTURA && s.captura.dialogo?.isSubmitting == true) return
        when (s.panelMode) {
            ConteoPanelMode.PRODUCTOS_REGISTRADOS -> {
                // Leaving the registered-products view cancels its loads and participant fetch,
                // and resets its state for the next opening.
                productosRegGeneracion++
                participantesGeneracion++
                productosRegJob?.cancel()
                _uiState.update { it.copy(productosRegistrados = ProductosRegistradosState()) }
            }
            ConteoPanelMode.PRODUCTO_DEL_CONTEO -> {
                // Invalidates a product load that is still running and clears the single-product
                // view.
                productoGeneracion++
                _uiState.update { it.copy(productoDelConteo = ProductoDelConteoState()) }
            }
            ConteoPanelMode.CAPTURA -> {
                // Read before limpiarCaptura resets huboCapturas. Example: two captures were
                // saved, so hubo is true: the list refreshes inside limpiarCaptura and the detail
                // reloads here. With no captures, neither happens.
                val hubo = s.captura.huboCapturas
                limpiarCaptura()
                // Solo se recarga el detalle si en la captura se registró algo.
                s.selectedId?.takeIf { hubo }?.let { cargarDetalle(it, true) }
            }
            else -> Unit
        }
        // The pop comes last, so panelMode changes only after the popped view's state is reset.
        _uiState.update { it.copy(pila = it.pila.dropLast(1)) }
    }

    /**
     * Bumps every product-related ticket and cancels the list job, so no pending response refills
     * the views reset here. It also forgets the registration key.
     */
    private fun limpiarProductos() {
        productosRegGeneracion++
        participantesGeneracion++
        productoGeneracion++
        presentacionesGeneracion++
        productosRegJob?.cancel()
        registroIntento = null
        _uiState.update {
            it.copy(
                productosRegistrados = ProductosRegistradosState(),
                productoDelConteo = ProductoDelConteoState(),
            )
        }
    }

    fun abrirFiltros() {
        _uiState.update { it.copy(mostrarFiltros = true) }
    }

    fun cerrarFiltros() {
        _uiState.update { it.copy(mostrarFiltros = false) }
    }

    /** Aplica el borrador de filtros y recarga la lista solo si algo cambió. */
    fun aplicarFiltros(draft: ConteoListaFiltroDraft) {
        // sinCambios compares against the state before the update. Example: same warehouse, owner
        // flag and dates reapplied, so the panel closes without reloading. Any field that differs
        // reloads from page 0.
        val s = _uiState.value
        val desde = draft.desde
        val hasta = draft.hasta
        val sinCambios = s.bodegaId == draft.bodegaId &&
            s.soloMias == draft.soloMias &&
            s.desde == desde &&
            s.hasta == hasta
        _uiState.update {
            it.copy(
                bodegaId = draft.bodegaId,
                soloMias = draft.soloMias,
                desde = desde,
                hasta = hasta,
                mostrarFiltros = false,
            )
        }
        if (!sinCambios) cargar(0)
    }

    /**
     * With no advanced filter active it only closes the panel. Otherwise it clears all four
     * fields, including the default hasta, and reloads.
     */
    fun limpiarFiltros() {
        if (!_uiState.value.hayFiltrosExtra) {
            cerrarFiltros()
            return
        }
        _uiState.update {
            it.copy(
                bodegaId = null,
                soloMias = false,
                desde = null,
                hasta = null,
                mostrarFiltros = false,
            )
        }
        cargar(0)
    }

    /**
     * Always reloads page 0, even if the field was already empty; FECHA removes both ends of the
     * range.
     */
    fun quitarFiltro(campo: ConteoFiltroCampo) {
        _uiState.update {
            when (campo) {
                ConteoFiltroCampo.BODEGA -> it.copy(bodegaId = null)
                ConteoFiltroCampo.SOLO_MIAS -> it.copy(soloMias = false)
                ConteoFiltroCampo.FECHA -> it.copy(desde = null, hasta = null)
            }
        }
        cargar(0)
    }

    /** True si tocar la fila debe abrir directamente la captura de un conteo inicial en borrador. */
    fun irACapturaDesdeLista(item: ConteoResumenResponse): Boolean =
        !puedeVerResumen && puedeCapturar && item.tipo == "INICIAL" && item.estado == "BORRADOR"

    /**
     * Routes a row tap: eligible initial drafts open capture, every other count opens its detail.
     */
    fun abrirDesdeLista(item: ConteoResumenResponse) {
        if (irACapturaDesdeLista(item)) {
            abrirCapturaInicial(item.id)
        } else {
            seleccionar(item.id)
        }
    }

    /**
     * Every INICIAL count opens capture here, whatever its state; abrirCapturaInicial still
     * requires capture permission.
     */
    fun abrirRegistroDesdeLista(item: ConteoResumenResponse) {
        if (item.tipo == "INICIAL") {
            abrirCapturaInicial(item.id)
        } else {
            seleccionar(item.id)
        }
    }

    /**
     * Selecciona un conteo y abre su detalle como raíz del panel, limpiando productos, captura
     * y el formulario de creación. No hace nada si hay un envío en curso.
     */
    fun seleccionar(id: Long) {
        // Ignored while the create form is submitting, so the form's pending result is not
        // orphaned.
        val s = _uiState.value
        if (s.form.isSubmitting) return
        // Mismo conteo con su detalle ya abierto → no reemitir estado ni recargar.
        if (s.selectedId == id && s.panelMode == ConteoPanelMode.DETALLE) return
        if (s.captura.dialogo?.isSubmitting == true) return
        // Stops a pending create-form search from writing after the form is reset below.
        busquedaGeneracion++
        limpiarProductos()
        limpiarCaptura()
        _uiState.update {
            it.copy(
                selectedId = id,
                accionError = null,
                form = ConteoCrearFormState(),
                planLimitExceeded = null,
                infoNotice = null,
                confirmarCierre = null,
                confirmarEliminar = null,
            )
        }
        // The detail becomes the stack root. cargarDetalle with refresh = false clears any earlier
        // detail, so another count's data is not shown under the new selection.
        apilarRaiz(ConteoPanelMode.DETALLE)
        cargarDetalle(id, refresh = false)
    }

    /**
     * Recarga SOLO el detalle del conteo abierto, manteniéndolo visible mientras llega la
     * respuesta. No hace nada si no hay detalle abierto o ya carga.
     */
    fun refreshDetalle() {
        // Works only from the detail view and not while a detail load runs; refresh = true keeps
        // the current detail visible.
        val s = _uiState.value
        val id = s.selectedId ?: return
        if (s.panelMode != ConteoPanelMode.DETALLE || s.isDetalleLoading) return
        cargarDetalle(id, refresh = true)
    }

    /**
     * Refresca el panel activo del conteo: productos registrados (en su página actual),
     * producto individual, lista de capturas o el detalle (vía [refreshDetalle]).
     */
    fun refreshPanel() {
        // Each branch skips when its view is already loading; capture delegates to
        // recargarCapturas, which has its own guard.
        val s = _uiState.value
        when (s.panelMode) {
            ConteoPanelMode.PRODUCTOS_REGISTRADOS -> {
                if (!s.productosRegistrados.cargando) {
                    recargarProductosRegistrados(s.productosRegistrados.paginaActual)
                }
            }
            ConteoPanelMode.PRODUCTO_DEL_CONTEO -> {
                if (!s.productoDelConteo.cargando) cargarProductoDelConteo(conservar = true)
            }
            ConteoPanelMode.CAPTURA -> recargarCapturas()
            ConteoPanelMode.DETALLE -> refreshDetalle()
            else -> Unit
        }
    }

    /**
     * With refresh, the shown detail is kept only when it is the same count. Reloading count 7
     * keeps detail 7 visible; loading 8 while 7 is shown clears it.
     */
    private fun cargarDetalle(id: Long, refresh: Boolean) {
        detalleGeneracion++
        val generacion = detalleGeneracion
        _uiState.update {
            it.copy(
                isDetalleLoading = true,
                detalleError = null,
                detalle = if (refresh) it.detalle?.takeIf { d -> d.id == id } else null,
            )
        }
        // The leading boolean takes the place of the loading flag that other calls in this class
        // pass by name: true for writes, false for reads like this one.
        ejecutarOperacion(
            false,
            accion = "detalleConteo",
            onSuccess = { detalle ->
                if (generacion == detalleGeneracion) {
                    _uiState.update {
                        // Success also writes selectedId back, keeping the shown detail and the
                        // selection paired.
                        it.copy(
                            selectedId = id,
                            detalle = detalle,
                            isDetalleLoading = false,
                            detalleError = null,
                        )
                    }
                }
            },
            onError = { e ->
                // Plan agotado → diálogo bloqueante; los errores de la carga vigente se
                // muestran en el panel de detalle.
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                if (generacion == detalleGeneracion) {
                    _uiState.update {
                        it.copy(
                            detalleError = e.mensaje.ifBlank { "Error al cargar el conteo" },
                        )
                    }
                }
            },
            onFinally = {
                if (generacion == detalleGeneracion) {
                    _uiState.update { it.copy(isDetalleLoading = false) }
                }
            },
        ) {
            repository.obtenerPorId(id)
        }
    }

    // ── Crear revisión ───────

    /** Abre el formulario de creación como raíz del panel. Las bodegas solo se recargan si
     *  aún no hay. */
    fun abrirCrear() {
        // Needs revision permission and no create submission in flight. It clears the previous
        // selection, products and capture before showing the form.
        val s = _uiState.value
        if (!puedeCrearRevision || s.form.isSubmitting) return
        crearIntento = null
        detalleGeneracion++
        limpiarProductos()
        limpiarCaptura()
        // Bodega por defecto = principal activa.
        val bodegaDefault = s.bodegas.firstOrNull { it.esPrincipal && it.activo }?.id
        _uiState.update {
            it.copy(
                selectedId = null,
                detalle = null,
                detalleError = null,
                form = ConteoCrearFormState(bodegaId = bodegaDefault),
                planLimitExceeded = null,
                infoNotice = null,
                confirmarCierre = null,
                confirmarEliminar = null,
            )
        }
        apilarRaiz(ConteoPanelMode.CREAR)
        // Warehouses load only when none are present. An empty search then lists candidates, and a
        // warning appears if the local catalog has no products.
        if (s.bodegas.isEmpty()) cargarBodegas()
        buscarProductoCrear("")
        comprobarCatalogo()
    }

    /** Aplica un cambio al form de creación; cada cambio borra el error previo. */
    internal fun updateForm(transform: (ConteoCrearFormState) -> ConteoCrearFormState) {
        // The transform receives the latest form inside update, and error is cleared after it, so
        // a transform cannot set error. confirmarCrear writes its errors through _uiState
        // directly.
        _uiState.update { it.copy(form = transform(it.form).copy(error = null)) }
    }

    fun setFormBodega(bodegaId: Long) = updateForm { it.copy(bodegaId = bodegaId) }

    // --- Formulario ---

    fun setFormObservacion(v: String) = updateForm { it.copy(observacion = v.take(255)) }

    // ── Catálogo del selector de productos ──

    /** Avisa si el catálogo local está vacío. */
    private fun comprobarCatalogo() {
        // Best-effort check that runs only with productoSync and shows an error overlay when the
        // local product count is zero.
        val repositorio = productoSync ?: return
        viewModelScope.launch {
            if (repositorio.contarLocal() == 0) {
                avisar(OverlayMessages.errorOperacion("No hay productos sincronizados. Sincroniza el catálogo para registrar."))
            }
        }
    }

    /** Sincroniza manualmente el catálogo local de productos; no hace nada si ya hay una
     *  sincronización en curso. */
    fun sincronizarCatalogo() {
        // A second tap while sincronizando is set does nothing.
        val repositorio = productoSync ?: return
        if (_uiState.value.form.sincronizando) return
        updateForm { it.copy(sincronizando = true) }
        viewModelScope.launch { sincronizarCatalogoBody(repositorio) }
    }

    /** Busca en el catálogo local; una búsqueda nueva cancela la anterior. */
    fun buscarProductoCrear(query: String) {
        // cargando is set only when a catalog exists; without one the query is stored and nothing
        // else happens.
        updateForm { it.copy(busqueda = query, cargando = productoSync != null) }
        val repositorio = productoSync ?: return
        busquedaGeneracion++
        val gen = busquedaGeneracion
        busquedaJob?.cancel()
        busquedaJob = viewModelScope.launch {
            // Búsqueda vacía → cualquier producto (lista completa); con texto → filtrado. Solo los
            // que controlan stock se pueden auditar; uno de más indica que hay más resultados.
            val productos = try {
                // With LIMITE_CANDIDATOS at 50 this asks for 51. Receiving 51 shows 50 with hayMas
                // true; 50 or fewer shows them all with hayMas false.
                repositorio.buscarParaSelector(query.trim(), limite = LIMITE_CANDIDATOS + 1, soloControlaStock = true)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a replaced search stops; any other failure is shown
                // as an empty result.
                throw e
            } catch (e: Exception) {
                emptyList()
            }
            // Only the newest search writes the form; older ones that finish later are dropped.
            if (gen == busquedaGeneracion) {
                val items = productos.take(LIMITE_CANDIDATOS).map { p ->
                    ConteoProductoUi(
                        productoId = p.producto.id,
                        nombre = p.producto.nombre,
                        codigo = p.producto.codigoInterno,
                    )
                }
                updateForm {
                    it.copy(
                        cargando = false,
                        hayMas = productos.size > LIMITE_CANDIDATOS,
                        disponibles = items,
                    )
                }
                // Thumbnails load after the list is shown, and only for ids not yet in thumbs.
                cargarThumbs(items)
            }
        }
    }

    /** Carga las miniaturas de [productos]. */
    private suspend fun cargarThumbs(productos: List<ConteoProductoUi>) {
        cargarThumbsDe(productos.map { it.productoId })
    }

    /**
     * Descarga las URL de miniatura de los productos que aún no están en el estado.
     */
    internal suspend fun cargarThumbsDe(ids: List<Long>) {
        // Example: ids [5, 5, 9] with 9 already cached request only [5]. It returns early with
        // nothing missing or without productoSync.
        val sync = productoSync ?: return
        val faltan = ids.distinct().filterNot { it in _uiState.value.thumbs }
        if (faltan.isEmpty()) return
        val thumbs = try {
            sync.obtenerUrlsThumb(faltan)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return // Best-effort: sin miniaturas no bloqueamos el flujo.
        }
        if (thumbs.isNotEmpty()) {
            // New thumbnails are merged into the map, which keeps the entries already there.
            _uiState.update { it.copy(thumbs = it.thumbs + thumbs) }
        }
    }

    /**
     * Busca un producto por código y lo añade al formulario de creación de conteo.
     */
    fun escanearProductoCrear(codigo: String) {
        // The lookup runs in a coroutine through the suspend overload of the same name.
        val sync = productoSync ?: return
        viewModelScope.launch {
            escanearProductoCrear(sync, codigo)
        }
    }

    /** Selecciona o quita un producto del conteo. */
    fun alternarProducto(producto: ConteoProductoUi) = updateForm { f ->
        val seleccionados = if (f.estaSeleccionado(producto.productoId)) {
            // Toggles by productoId: an id already selected is removed, otherwise the product is
            // appended at the end.
            f.seleccionados.filterNot { it.productoId == producto.productoId }
        } else {
            f.seleccionados + producto
        }
        f.copy(seleccionados = seleccionados, error = null)
    }

    /** Quita un producto de la seleccion. */
    fun quitarSeleccionado(productoId: Long) = updateForm { f ->
        f.copy(seleccionados = f.seleccionados.filterNot { it.productoId == productoId })
    }

    /**
     * Guards against double submission and missing permission before any validation.
     */
    fun confirmarCrear() {
        val s = _uiState.value
        val form = s.form
        if (form.isSubmitting || !puedeCrearRevision) return

        // Old field errors are cleared first. Both fields are checked before returning, so every
        // missing field is reported at once.
        var f = form.copy(errorBodega = null, errorProductos = null, error = null)
        if (form.bodegaId == null) f = f.copy(errorBodega = "Selecciona la bodega a revisar")
        if (form.seleccionados.isEmpty()) f = f.copy(errorProductos = "Agrega al menos un producto a auditar")
        if (f.errorBodega != null || f.errorProductos != null) {
            _uiState.update { it.copy(form = f) }; return
        }
        // bodegaId is non-null here, because the null case returned above.
        val req = CrearRevisionConteoRequest(
            form.bodegaId!!,
            false,
            form.asignadoA,
            form.observacion.trim().ifBlank { null },
        )
        // Se reusa la clave de idempotencia mientras se reintente la misma solicitud.
        val intento = crearIntento?.takeIf { (_, anterior) -> anterior == req }?.first
            ?: Uuid.random().toString()
        // Example: a submit fails and the user retries unchanged, so the same key is sent. Editing
        // the observation makes the request differ, so a new key is used.
        crearIntento = intento to req
        val seleccionados = form.seleccionados

        // enviados counts the products sent so far, starting from 0 for the progress display.
        _uiState.update { it.copy(form = f.copy(isSubmitting = true, enviados = 0)) }

        // The revision is created first; its products are then added one by one within the same
        // operation, each with a fresh key.
        ejecutarOperacion(
            mostrarCarga = true,
            clave = "crearConteo",
            operation = {
                val nuevoId = repository.crear(intento, req)
                val fallidos = mutableListOf<String>()
                seleccionados.forEachIndexed { i, item ->
                    try {
                        repository.agregarItem(Uuid.random().toString(), nuevoId, item.productoId)
                    } catch (e: CancellationException) {
                        // Cancellation and an expired session abort the loop. Any other backend
                        // error only records the product's name and message, and the loop
                        // continues.
                        throw e
                    } catch (e: UnauthorizedException) {
                        throw e
                    } catch (e: BackendException) {
                        // un producto que falla no aborta el resto: se reporta cuáles
                        // quedaron y se sigue agregando.
                        fallidos += item.nombre + (e.mensaje.takeIf { it.isNotBlank() }?.let { " ($it)" } ?: "")
                    }
                    // Progress advances after every product, failed or not: with three products,
                    // enviados goes 1, 2, 3.
                    _uiState.update { st -> st.copy(form = st.form.copy(enviados = i + 1)) }
                }
                nuevoId to fallidos
            },
            onSuccess = { (nuevoId, fallidos) ->
                crearIntento = null
                _uiState.update { it.copy(form = ConteoCrearFormState()) }
                if (fallidos.isEmpty()) {
                    avisar(OverlayMessages.exitoOperacion("Revisión creada con ${seleccionados.size} producto(s)"))
                } else {
                    // A partial failure still takes the success path: the revision exists, so the
                    // form resets, the list reloads and the new revision is selected. The failed
                    // names are joined with semicolons.
                    avisar(OverlayMessages.errorOperacion(
                        "Revisión creada, pero estos productos no se pudieron agregar: ${fallidos.joinToString("; ")}"
                    ))
                }
                cargar(0); seleccionar(nuevoId)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val msg = e.mensaje.ifBlank { "No se pudo crear la revisión" }
                _uiState.update { it.copy(form = it.form.copy(error = msg)) }
                avisar(OverlayMessages.errorOperacion(msg))
            },
            onOffline = {
                _uiState.update { it.copy(form = it.form.copy(isSubmitting = false)) }
                avisarOcupado()
            },
            onFinally = {
                _uiState.update { it.copy(form = it.form.copy(isSubmitting = false)) }
            },
        )
    }

    // ── Crear conteo inicial ──────────────────────────────────────────────────────

    fun abrirCrearInicial() {
        // Only opens the dialog with empty state; nothing is sent until confirmed.
        if (!puedeCrear) return
        _uiState.update { it.copy(crearInicial = ConteoInicialCrearState()) }
    }

    /**
     * Blocked while submitting; it forgets the key so the next dialog starts a new creation.
     */
    fun cerrarCrearInicial() {
        if (_uiState.value.crearInicial?.isSubmitting == true) return
        crearInicialIntento = null
        _uiState.update { it.copy(crearInicial = null) }
    }

    /**
     * Ignored when the dialog is closed; characters beyond 255 are dropped.
     */
    fun setCrearInicialObservacion(v: String) = _uiState.update {
        it.copy(crearInicial = it.crearInicial?.copy(observacion = v.take(255), error = null))
    }

    /**
     * Needs the dialog open, no submission running and create permission.
     */
    fun confirmarCrearInicial() {
        val dialog = _uiState.value.crearInicial ?: return
        if (dialog.isSubmitting || !puedeCrear) return

        val obs = dialog.observacion.trim().takeIf { it.isNotBlank() }

        // Reuse the previous attempt's key while the observation is unchanged.
        val key = crearInicialIntento
            ?.takeIf { it.second == (obs ?: "") }
            ?.first
            ?: Uuid.random().toString()
        // Stored as "" when there is no observation, so a blank retry matches a previous blank
        // attempt.
        crearInicialIntento = key to (obs ?: "")

        _uiState.update { it.copy(crearInicial = dialog.copy(isSubmitting = true, error = null)) }

        // On success the new id is kept in conteoId, the dialog closes and the list reloads; the
        // count itself is not opened.
        ejecutarOperacion(
            true,
            operacion = "crearConteoInicial",
            onExito = { conteoId ->
                crearInicialIntento = null
                _uiState.update { it.copy(conteoId = conteoId, crearInicial = null) }
                avisar(OverlayMessages.exitoOperacion("Conteo inicial creado. Ábrelo para empezar a capturar"))
                cargar(0)
            },
            onErrorBackend = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                val mensaje = e.mensaje?.takeIf { it.isNotBlank() } ?: "No se pudo crear el conteo inicial"
                _uiState.update {
                    it.copy(crearInicial = it.crearInicial?.copy(
                        isSubmitting = false,
                        error = mensaje
                    ))
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onBloqueadoOcupado = {
                _uiState.update { it.copy(crearInicial = it.crearInicial?.copy(isSubmitting = false)) }
                avisarOcupado()
            }
        ) {
            // The device name is optional: it is cut to 80 characters, and any failure other than
            // cancellation sends null instead of aborting the creation.
            val dispositivo = try {
                deviceInfo?.getDeviceInfo()?.deviceName?.take(80)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            val request = CrearConteoInicialRequest(observacion = obs, dispositivo = dispositivo)
            repository.crearInicial(key, request)
        }
    }

    // ── Confirmar conteo actual ───────────────────────────────────────────────────

    fun abrirConfirmar() {
        // Requires close permission and puedeConfirmar: a draft with at least one item and none
        // still EN_CONTEO.
        if (!puedeCerrar || !_uiState.value.puedeConfirmar) return
        _uiState.update { it.copy(confirmar = ConfirmarConteoState()) }
    }

    fun cerrarConfirmar() {
        if (_uiState.value.confirmar?.isConfirmando == true) return
        _uiState.update { it.copy(confirmar = null) }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun confirmarConteo() {
        // Needs the dialog open, no confirmation running, close permission and a selected count.
        val dialog = _uiState.value.confirmar ?: return
        if (dialog.isConfirmando || !puedeCerrar) return
        val id = _uiState.value.selectedId ?: return
        // Idempotency key for the confirm request
        val idempotency = Uuid.random().toString()
        // The dialog state is replaced rather than copied, so an earlier error disappears. The key
        // above is generated on every call, retries included.
        _uiState.update {
            it.copy(
                confirmar = ConfirmarConteoState(isConfirmando = true, error = null),
            )
        }
        ejecutarOperacion(
            showLoading = true,
            key = "confirmarConteo",
            operation = { repository.confirmar(idempotency, id) },
            onSuccess = { det ->
                _uiState.update {
                    // The returned detail replaces the shown one only if that count is still
                    // selected; the list refreshes in any case.
                    it.copy(
                        confirmar = null,
                        detalle = if (it.selectedId == id) det else it.detalle,
                    )
                }
                avisar(OverlayMessages.exitoOperacion("Revisión confirmada y ajustes aplicados"))
                refresh()
            },
            onBackendError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val msg = e.mensaje.ifBlank { "No se pudo confirmar la revisión" }
                _uiState.update {
                    it.copy(
                        confirmar = it.confirmar?.copy(isConfirmando = false, error = msg),
                    )
                }
                avisar(OverlayMessages.errorOperacion(msg))
            },
            onBusy = {
                _uiState.update {
                    it.copy(confirmar = it.confirmar?.copy(isConfirmando = false))
                }
                avisarOcupado()
            },
        )
    }

    /**
     * Needs a loaded detail, void permission and a state other than ANULADO.
     */
    fun abrirAnular() {
        val detalle = _uiState.value.detalle ?: return
        if (!puedeAnular || detalle.estado == "ANULADO") return
        _uiState.update { it.copy(anular = AnularConteoState()) }
    }

    fun cerrarAnular() {
        // Closing is blocked while the void is being sent.
        val submitting = _uiState.value.anular?.isSubmitting == true
        if (submitting) return
        _uiState.update { it.copy(anular = null) }
    }

    fun updateMotivoAnulacion(motivo: String) {
        _uiState.update {
            // Positional copy: the reason is cut to 255 characters, isSubmitting is kept, and the
            // other three positional values are passed as null.
            it.copy(anular = it.anular?.let { a -> a.copy(motivo.take(255), null, null, a.isSubmitting, null) })
        }
    }

    /** Confirma la anulación con el motivo escrito (obligatorio). */
    fun confirmarAnulacion() {
        // Blocked during a submission or without a selected count. A blank reason stops with a
        // field error before any request.
        val form = _uiState.value.anular ?: return
        if (form.isSubmitting) return
        val id = _uiState.value.selectedId ?: return
        val motivo = form.motivo.trim()
        if (motivo.isEmpty()) {
            _uiState.update {
                it.copy(
                    anular = form.copy(motivoError = "Indica el motivo de la anulación"),
                )
            }
            return
        }
        // Una sola clave por intento; ante un fallo se conserva al reintentar
        // para que el backend deduplique si el primer envío sí se aplicó.
        val key = form.idempotencyKey ?: Uuid.random().toString()
        // The key lives in the dialog state, so a retry from the same dialog reuses it; closing
        // the dialog discards it.
        _uiState.update {
            it.copy(anular = form.copy(error = null, isSubmitting = true, idempotencyKey = key))
        }

        // On success the detail and the list reload independently of each other.
        ejecutarOperacion(
            true,
            tag = "anularConteo",
            request = { repository.anular(key, id, motivo) },
            onSuccess = {
                // Una anulación confirmada cierra el popup; el aviso va por el overlay global.
                _uiState.update {
                    it.copy(anular = null)
                }
                avisar(OverlayMessages.exitoOperacion("Conteo anulado"))
                cargarDetalle(id, refresh = true) // suelto: trae la versión ya anulada
                refresh() // suelto: refresca coherencia en la lista
            },
            onFailure = { e ->
                // Tope del plan alcanzado → el usuario comunica el límite.
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val msg = e.mensaje.ifBlank { "No se pudo anular la revisión" }
                _uiState.update { it.copy(anular = it.anular?.copy(error = msg, isSubmitting = false)) }
                avisar(OverlayMessages.errorOperacion(msg))
            },
            onOcupado = {
                _uiState.update { it.copy(anular = it.anular?.copy(isSubmitting = false)) }
                avisarOcupado()
            },
        )
    }

    /** Solo un conteo inicial en borrador, y cuando se puede cerrar, admite la siembra. */
    fun puedeSembrar(d: ConteoDetalleResponse): Boolean =
        puedeCerrar &&
                d.estado == "BORRADOR" &&
                d.tipo == "INICIAL"

    fun abrirSembrar() {
        val d = _uiState.value.detalle ?: return
        // Requiere ítems y que ese mismo conteo no se esté verificando.
        if (!puedeSembrar(d) || d.items.isNullOrEmpty() || _uiState.value.siembra.verificandoId == d.id) return
        // Only asks for confirmation, clearing resultado so an earlier outcome is not shown.
        _uiState.update { it.copy(siembra = it.siembra.copy(pedirConfirmacion = true, resultado = null)) }

    }

    /**
     * Cannot close while the seed request is in flight.
     */
    fun cerrarSembrar() {
        if (_uiState.value.siembra.isSembrando) return
        _uiState.update { it.copy(siembra = it.siembra.copy(pedirConfirmacion = false)) }
    }

    /**
     * Crea el stock de apertura del conteo seleccionado. La clave de
     * idempotencia se genera una vez por envío.
     */
    fun sembrar() {
        // Blocked while sending, while a verification loop runs for any count, or without close
        // permission.
        val st = _uiState.value.siembra
        if (st.isSembrando || st.verificandoId != null || !puedeCerrar) return
        val conteoId = _uiState.value.selectedId ?: return
        val key = Uuid.random().toString()
        // Send time in epoch milliseconds, handed to the verification loop as verificandoDesde if
        // the reply is lost.
        val enviadaEn = Clock.System.now().toEpochMilliseconds()
        _uiState.update { it.copy(siembra = it.siembra.copy(isSembrando = true, error = null)) }
        ejecutarOperacion(
            true,
            nombre = "sembrarConteoInicial",
            onExito = { det: ConteoDetalleResponse ->
                _uiState.update {
                    // The returned detail is shown only if that count is still selected; the
                    // dialog closes either way.
                    it.copy(
                        detalle = if (it.selectedId == conteoId) det else it.detalle,
                        siembra = it.siembra.copy(pedirConfirmacion = false, isSembrando = false),
                    )
                }
                avisar(OverlayMessages.exitoOperacion("Stock de apertura creado"))
                refresh()
            },
            onError = { e: BackendException ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                if (e.statusCode <= 0) {
                    // Sin respuesta del servidor: la siembra pudo haberse procesado igualmente.
                    _uiState.update {
                        // A status of zero or less is treated as no reply: the dialog closes
                        // without an error, a warning explains it, and iniciarVerificacionSiembra
                        // polls the count.
                        it.copy(siembra = it.siembra.copy(pedirConfirmacion = false, isSembrando = false))
                    }
                    avisar(
                        OverlayMessages.advertencia(
                            "No llegó la confirmación",
                            "La siembra se envió pero se perdió la respuesta. Verificando si se completó.",
                        )
                    )
                    iniciarVerificacionSiembra(conteoId, enviadaEn)
                } else {
                    // With a real server answer the error goes into the seed state and the
                    // overlay. If the count is still open, its detail reloads to show the
                    // backend's state.
                    val mensaje = e.mensaje.ifBlank { "No se pudo sembrar el stock" }
                    _uiState.update {
                        it.copy(
                            siembra = it.siembra.copy(pedirConfirmacion = false, isSembrando = false, error = mensaje)
                        )
                    }
                    avisar(OverlayMessages.errorOperacion(mensaje))
                    if (_uiState.value.selectedId == conteoId) {
                        cargarDetalle(conteoId, true)
                    }
                }
            },
            onOcupado = {
                _uiState.update { it.copy(siembra = it.siembra.copy(isSembrando = false)) }
                avisarOcupado()
            },
        ) {
            repository.sembrar(key, conteoId)
        }
    }

    /**
     * Tras perder la respuesta de la siembra, consulta el conteo cada pocos
     * segundos para saber si ya dejó de estar en borrador.
     */
    private fun iniciarVerificacionSiembra(conteoId: Long, enviadaEn: Long) {
        // A second call while a loop is active is ignored, keeping the first loop's count and
        // start time.
        if (verificacionSiembraJob?.isActive == true) return
        _uiState.update {
            it.copy(siembra = it.siembra.copy(verificandoId = conteoId, verificandoDesde = enviadaEn))
        }
        verificacionSiembraJob = viewModelScope.launch {
            // Each round waits first and then reads the count; a failed read moves on to the next
            // round.
            repeat(INTENTOS_VERIFICACION_SIEMBRA) {
                delay(ESPERA_VERIFICACION_SIEMBRA_MS)
                val detalle = try {
                    repository.obtenerPorId(conteoId)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    null
                } ?: return@repeat
                // The fetched detail is shown only while the same count is selected.
                _uiState.update { s ->
                    if (s.selectedId != conteoId) s else s.copy(detalle = detalle)
                }
                // Leaving BORRADOR is taken as proof the seed was applied: the markers clear,
                // success is announced and the list refreshes.
                if (detalle.estado != "BORRADOR") {
                    _uiState.update {
                        it.copy(siembra = it.siembra.copy(verificandoId = null, verificandoDesde = null))
                    }
                    avisar(OverlayMessages.exitoOperacion("La siembra sí se había completado: el stock de apertura ya existe"))
                    refresh()
                    return@launch
                }
            }
            // Reached only after every round saw BORRADOR or failed; the markers clear so sembrar
            // can be tried again.
            _uiState.update {
                it.copy(siembra = it.siembra.copy(verificandoId = null, verificandoDesde = null))
            }
            avisar(OverlayMessages.advertencia("La siembra no se completó", "El conteo sigue en borrador. Puedes volver a intentarlo."))
        }
    }

    /**
     * El operador quita un producto rechazado del conteo. La línea queda marcada en acción
     * mientras dura la operación.
     */
    fun quitarRechazado(itemId: Long) {
        // Needs remove permission, no other item action running and a selected count. itemEnAccion
        // then blocks other item actions until onOcupado or onUltimo clears it.
        if (!puedeQuitarItem) return
        if (_uiState.value.itemEnAccion != null) return
        val conteoId = _uiState.value.selectedId ?: return
        val accion: suspend () -> Unit = { repository.quitarItem(conteoId, itemId) }
        _uiState.update {
            it.copy(
                itemEnAccion = itemId,
            )
        }
        // On success both the detail and the list reload.
        ejecutarOperacion(
            true,
            accion = accion,
            tag = "quitarItemConteo",
            onSuccess = {
                avisar(OverlayMessages.exitoOperacion("Producto quitado del conteo"))
                // Refresca para reflejar el nuevo estado real del backend.
                cargarDetalle(conteoId, true)
                refresh()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                avisar(OverlayMessages.errorOperacion(
                    e.mensaje.ifBlank { "No se pudo quitar el producto" }
                ))
            },
            onOcupado = { _uiState.update { it.copy(itemEnAccion = null) }; avisarOcupado() },
            onUltimo = { _uiState.update { it.copy(itemEnAccion = null) } },
        )
    }

    // ── Registro de conteo (abrir / capturar / registrar) ─────────── //

    /**
     * Abre el registro de cantidad para capturar la existencia de una línea y carga las
     * presentaciones del producto.
     */
    fun abrirRegistro(item: ConteoItemResponse) {
        // Only for drafts with capture permission, and never over another open registration or
        // item confirmation.
        val state = _uiState.value
        if (!puedeCapturar || !state.esBorrador) return
        if (state.registro != null || state.confirmarItem != null) return
        // Each new registration dialog starts with a fresh key.
        registroIntento = null
        _uiState.update {
            it.copy(
                registro = RegistroConteoState(
                    itemId = item.id,
                    productoId = item.productoId,
                    productoNombre = item.productoNombre
                        ?: "Producto #${item.productoId}",
                ),
            )
        }
        // Presentations load right after opening, for the product within the selected count.
        cargarPresentaciones()
    }

    /**
     * Public so the dialog can retry; it does nothing without an open registration or a selected
     * count.
     */
    fun cargarPresentaciones() {
        val registro = _uiState.value.registro ?: return
        val productoId = registro.productoId
        val conteoId = _uiState.value.selectedId ?: run {
            return
        }
        val ticket = ++presentacionesGeneracion
        _uiState.update {
            it.copy(
                registro = it.registro?.copy(cargandoPresentaciones = true, errorPresentaciones = null),
            )
        }
        ejecutarOperacion(
            false,
            tag = "presentacionesConteo",
            accion = { repository.datosCaptura(conteoId, productoId) },
            onSuccess = { data ->
                if (ticket != presentacionesGeneracion) return@ejecutarOperacion
                // Datos frescos desde cero: evita conservar filas de un intento previo.
                _uiState.update {
                    // If the dialog closed before the data arrived, the state is left as it is.
                    val actual = it.registro ?: return@update it
                    it.copy(
                        registro = actual.copy(
                            cargandoPresentaciones = false,
                            presentaciones = data.presentaciones.orEmpty().map { p -> p.aUi() },
                        ),
                    )
                }
            },
            onError = { e ->
                if (ticket == presentacionesGeneracion) _uiState.update {
                    it.copy(registro = it.registro?.copy(errorPresentaciones = e.mensaje))
                }
            },
            onUltimo = {
                if (ticket == presentacionesGeneracion) _uiState.update {
                    it.copy(registro = it.registro?.copy(cargandoPresentaciones = false))
                }
            },
        )
    }

    /** Cierra el registro sin registrar. */
    fun cerrarRegistro() {
        // Blocked during submission. It bumps the presentations ticket and forgets the key, so
        // reopening starts with no pending state.
        if (_uiState.value.registro?.isSubmitting == true) return
        presentacionesGeneracion++
        registroIntento = null
        _uiState.update {
            it.copy(
                registro = null,
            )
        }
    }

    /**
     * Commas become dots, and non-matching text is ignored, leaving the field unchanged. The
     * pattern allows up to 9 integer digits and 4 decimals: "12,5" becomes "12.5", while "1.23456"
     * and "1234567890" are rejected.
     */
    fun setRegistroCantidad(texto: String) {
        val limpio = texto.replace(',', '.')
        if (limpio.isNotEmpty() && !Regex("\\d{0,9}(\\.\\d{0,4})?").matches(limpio)) return
        _uiState.update {
            it.copy(registro = it.registro?.copy(cantidad = limpio, cantidadError = null, error = null))
        }
    }

    /**
     * null means no presentation chosen; only the general error is cleared.
     */
    fun setRegistroPresentacion(presentacionId: Long?) {
        _uiState.update {
            it.copy(
                registro = it.registro?.copy(
                    presentacionId = presentacionId,
                    error = null,
                )
            )
        }
    }

    /**
     * Registra / actualiza el conteo del ítem con la cantidad CONTADA tecleada.
     * Idempotente: reintentar la misma captura reutiliza la misma clave. Al éxito se limpia el
     * registro y se refresca el conteo.
     */
    fun confirmarRegistro() {
        // Reads the dialog once, and requires capture permission, no running submission and a
        // selected count.
        val estado = _uiState.value.registro ?: return
        if (estado.isSubmitting || !puedeCapturar) return
        val conteoId = _uiState.value.selectedId ?: return
        // Normalises typing leftovers: "12." becomes "12", ".5" becomes "0.5", and "." becomes "",
        // which then fails the empty check.
        val texto = estado.cantidad.trim().trimEnd('.').let { if (it.startsWith('.')) "0$it" else it }
        if (texto.isEmpty()) {
            _uiState.update {
                it.copy(
                    registro = estado.copy(
                        cantidadError = "Teclea la cantidad (si no hallaste nada, escribe 0)",
                    ),
                )
            }
            return
        }
        // Text that Decimal rejects with IllegalArgumentException becomes the invalid-quantity
        // error.
        val cantidad = try { Decimal(texto) } catch (e: IllegalArgumentException) { null }
        // Zero is accepted, as the empty-quantity message tells the user to type 0; only negatives
        // are rejected.
        if (cantidad == null || cantidad.signum() < 0) {
            _uiState.update {
                it.copy(registro = estado.copy(cantidadError = "Cantidad inválida"))
            }
            return
        }
        val intento = Triple(estado.itemId, cantidad, estado.presentacionId)
        // Example: a failed save of 5 in presentation 2, retried as 5 in presentation 2, reuses
        // the key; changing it to 6 makes a new key.
        val idempotencyKey = registroIntento?.takeIf { it.second == intento }?.first
            ?: Uuid.random().toString()
        registroIntento = idempotencyKey to intento
        // The request holds only quantity and presentation; count and item ids travel as separate
        // arguments.
        val request = AgregarRegistroConteoRequest(cantidad = cantidad, presentacionId = estado.presentacionId)
        _uiState.update {
            it.copy(registro = estado.copy(cantidadError = null, error = null, isSubmitting = true))
        }
        // Guarda el registro; al terminar (con o sin éxito) se apaga el estado de envío.
        ejecutarOperacion(
            mostrarOverlay = true,
            operationName = "registrarConteo",
            onSuccess = { _: ConteoRegistroResponse ->
                registroIntento = null
                _uiState.update { it.copy(registro = null) }
                refrescarTrasEscritura(conteoId)
            },
            onError = { e: BackendException ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "No se pudo guardar el registro" }
                _uiState.update { it.copy(registro = it.registro?.copy(error = mensaje)) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onOffline = {
                _uiState.update { it.copy(registro = it.registro?.copy(isSubmitting = false)) }
                avisarOcupado()
            },
            onCancel = {
                _uiState.update { it.copy(registro = it.registro?.copy(isSubmitting = false)) }
            },
            operation = { repository.agregarRegistro(idempotencyKey, conteoId, estado.itemId, request) },
        )
    }

    // Finish the count of an item of the selected draft count.
    fun terminarItem(itemId: Long) {
        // Only for drafts, with capture permission and no other item action running.
        val current = _uiState.value
        if (!puedeCapturar || !current.esBorrador || current.itemEnAccion != null) return
        val conteoId = current.selectedId ?: return

        _uiState.update { it.copy(itemEnAccion = itemId) }
        // A fresh key on every call.
        val clientKey = Uuid.random().toString()

        // On success, a diferencia of exactly zero reports the item as matching; any other value,
        // or null, reports a difference.
        ejecutarOperacion<ConteoItemResponse>(
            true,
            operacion = "terminarItemConteo",
            block = { repository.terminarItem(clientKey, conteoId, itemId) },
            onSuccess = {
                val cuadra = it.diferencia?.signum() == 0
                avisar(OverlayMessages.exitoOperacion(
                    if (cuadra) "Cuadra: el producto quedó liberado"
                    else "Conteo terminado con diferencia",
                ))
                refrescarTrasEscritura(conteoId)
            },
            onError = { e: BackendException ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                avisar(
                    OverlayMessages.errorOperacion(
                        e.mensaje.ifBlank { "No se pudo terminar el conteo del producto" },
                    ),
                )
            },
            onBusy = {
                _uiState.update { it.copy(itemEnAccion = null) }
                avisarOcupado()
            },
            onLoaded = { _uiState.update { it.copy(itemEnAccion = null) } },
        )
    }

    // Ask for confirmation before removing the whole item.
    fun pedirQuitarItem(item: ConteoItemResponse, desdeProducto: Boolean = false) {
        // desdeProducto only changes the success message later shown by confirmarAccionItem.
        val current = _uiState.value
        if (!puedeQuitarItem || !current.esBorrador || current.confirmarItem != null) return
        _uiState.update {
            it.copy(
                confirmarItem = ConfirmarAccionItemState(
                    accion = AccionItemConteo.QUITAR,
                    itemId = item.id,
                    productoNombre = item.productoNombre ?: "Producto #${item.productoId}",
                    registro = null,
                    totalRegistros = (item.registros ?: emptyList()).size,
                    desdeProducto = desdeProducto,
                ),
            )
        }
    }

    // Ask for confirmation before wiping the item's records so it can be recounted.
    fun pedirRecontarItem(item: ConteoItemResponse) {
        // Same guards as removal, except that recounting needs capture permission instead of
        // remove permission.
        val current = _uiState.value
        if (!puedeCapturar || !current.esBorrador || current.confirmarItem != null) return
        _uiState.update {
            it.copy(
                confirmarItem = ConfirmarAccionItemState(
                    accion = AccionItemConteo.RECONTAR,
                    itemId = item.id,
                    productoNombre = item.productoNombre ?: "Producto #${item.productoId}",
                    registro = null,
                    totalRegistros = (item.registros ?: emptyList()).size,
                ),
            )
        }
    }

    // Ask for confirmation before deleting a single record.
    fun pedirEliminarRegistro(item: ConteoItemResponse, registro: ConteoRegistroResponse) {
        // The chosen record is kept in the confirmation state; confirmarAccionItem takes its id
        // from there.
        val current = _uiState.value
        if (!puedeCapturar || !current.esBorrador || current.confirmarItem != null) return
        _uiState.update {
            it.copy(
                confirmarItem = ConfirmarAccionItemState(
                    accion = AccionItemConteo.ELIMINAR_REGISTRO,
                    itemId = item.id,
                    productoNombre = item.productoNombre ?: "Producto #${item.productoId}",
                    registro = registro,
                    totalRegistros = (item.registros ?: emptyList()).size,
                ),
            )
        }
    }

    // Cancel the pending item-action confirmation (ignored while it is submitting).
    fun cerrarConfirmarItem() {
        // Blocked while the action is being sent.
        if (_uiState.value.confirmarItem?.isSubmitting == true) return
        _uiState.update { it.copy(confirmarItem = null) }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun confirmarAccionItem() {
        // Reads the pending action once and marks it submitting before the call.
        val c = _uiState.value.confirmarItem ?: return
        if (c.isSubmitting) return
        val conteoId = _uiState.value.selectedId ?: return
        // This itemId is the record's id, not the item's. Only ELIMINAR_REGISTRO needs it, and it
        // stops when the id is missing, so the !! below sees a value.
        val itemId = c.registro?.id
        if (c.accion == AccionItemConteo.ELIMINAR_REGISTRO && itemId == null) return
        // Used only by RECONTAR; QUITAR and ELIMINAR_REGISTRO are sent without a key.
        val idemKey = Uuid.random().toString()
        _uiState.update { it.copy(confirmarItem = c.copy(isSubmitting = true, error = null)) }
        ejecutarOperacion(
            true,
            errorLogTag = "accionItemConteo",
            call = {
                when (c.accion) {
                    AccionItemConteo.QUITAR -> repository.quitarItem(
                        conteoId, c.itemId,
                    )

                    AccionItemConteo.RECONTAR -> repository.recontarItem(
                        idemKey, conteoId, c.itemId,
                    )

                    AccionItemConteo.ELIMINAR_REGISTRO -> repository.eliminarRegistro(
                        conteoId, c.itemId, itemId!!,
                    )
                }
            },
            onSuccess = {
                _uiState.update { it.copy(confirmarItem = null) }
                val msg = when (c.accion) {
                    AccionItemConteo.QUITAR -> if (c.desdeProducto) "Producto quitado del conteo"
                    else "Producto quitado de la revisión"
                    AccionItemConteo.RECONTAR -> "Registros descartados, el producto vuelve a conteo"
                    AccionItemConteo.ELIMINAR_REGISTRO -> "Captura eliminada"
                }
                avisar(OverlayMessages.exitoOperacion(msg))
                if (c.accion == AccionItemConteo.QUITAR &&
                    _uiState.value.panelMode == ConteoPanelMode.PRODUCTO_DEL_CONTEO
                ) {
                    // El producto ya no existe en el conteo: de vuelta al hub.
                    volver()
                }
                refrescarTrasEscritura(
                    conteoId,
                    quitoItem = c.accion == AccionItemConteo.QUITAR,
                )
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val fallback = when (c.accion) {
                    AccionItemConteo.QUITAR -> "No se pudo quitar el producto"
                    AccionItemConteo.RECONTAR -> "No se pudo recontar el producto"
                    AccionItemConteo.ELIMINAR_REGISTRO -> "No se pudo eliminar la captura"
                }
                val msg = e.mensaje.ifBlank { fallback }
                _uiState.update { it.copy(confirmarItem = it.confirmarItem?.copy(error = msg)) }
                avisar(OverlayMessages.errorOperacion(msg))
            },
            onBusy = {
                _uiState.update { it.copy(confirmarItem = it.confirmarItem?.copy(isSubmitting = false)) }
                avisarOcupado()
            },
            onFinally = {
                _uiState.update { it.copy(confirmarItem = it.confirmarItem?.copy(isSubmitting = false)) }
            },
        )
    }

    /**
     * Tras una escritura se refrescan el detalle del conteo y, si aplica,
     * su listado de registrados y el producto abierto.
     */
    private fun refrescarTrasEscritura(conteoId: Long, quitoItem: Boolean = false) {
        // Ignored if another count is selected by now. The detail always reloads; the products
        // list reloads only when it belongs to this count.
        val s = _uiState.value
        if (s.selectedId != conteoId) return
        cargarDetalle(conteoId, refresh = true)
        // Al quitar un producto el listado vuelve a la primera página;
        // si no, se conserva la página actual.
        if (s.productosRegistrados.conteoId == conteoId) {
            // Example: on page 3, a removal reloads page 0 and a recount reloads page 3.
            recargarProductosRegistrados(if (quitoItem) 0 else s.productosRegistrados.paginaActual)
        }
        // Sin quitar, se recarga el producto abierto.
        if (!quitoItem && s.productoDelConteo.itemId != null) {
            // The open product reloads with its data kept visible; after a removal it is not
            // reloaded.
            cargarProductoDelConteo(conservar = true)
        }
        // Al quitar, refresco general.
        if (quitoItem) refresh()
    }

    /**
     * Needs a selected count and ignores a second opening. Each opening builds a fresh state with
     * cost visibility copied from the detail.
     */
    fun abrirProductosRegistrados() {
        val id = _uiState.value.selectedId ?: return
        if (_uiState.value.panelMode == ConteoPanelMode.PRODUCTOS_REGISTRADOS) return
        productosRegJob?.cancel()
        // Page size comes from the preference for this list, independent of the main list's size.
        val tamano = preferencias?.tamanoPagina(ListadoPaginado.CONTEO_ITEMS)
            ?: ListadoPaginado.CONTEO_ITEMS.porDefecto
        // Se abre con estado nuevo: filtros por defecto y página 0.
        _uiState.update {
            it.copy(
                productosRegistrados = ProductosRegistradosState(
                    conteoId = id,
                    tamanoPagina = tamano,
                    // Usuario de la sesión.
                    miUsuarioEmpresaId = sessionManager.userInfo.value?.usuarioEmpresaId,
                    // Costos heredan el permiso del detalle del conteo.
                    puedeVerCostoUnitario = it.detalle?.puedeVerCostoUnitario == true,
                    puedeVerCostoTotal = it.detalle?.puedeVerCostoTotal == true,
                ),
            )
        }
        // Pushed on the stack, so volver returns to the previous view. Page 0 and the participants
        // load in parallel.
        apilar(ConteoPanelMode.PRODUCTOS_REGISTRADOS)
        cargarProductosRegistrados(pagina = 0)
        cargarParticipantes(id)
    }

    /**
     * Failures are ignored and leave the previous participant list in place.
     */
    private fun cargarParticipantes(conteoId: Long) {
        val generacion = ++participantesGeneracion
        ejecutarOperacion(
            false,
            errorLogTag = "participantesConteo",
            onSuccess = { lista ->
                if (generacion != participantesGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(productosRegistrados = it.productosRegistrados.copy(participantes = lista)) }
            },
            onError = { /* el error se ignora */ },
            call = { repository.listarParticipantes(conteoId) },
        )
    }

    /** Buscador de la lista de productos registrados; debounce antes de recargar la página 0. */
    fun setProductosRegistradosQuery(q: String) {
        // Compares the derived filtro.q before and after storing the text, and schedules no reload
        // if it did not change. Any typing clears the scan markers.
        val anterior = _uiState.value.productosRegistrados.filtro.q

        _uiState.update {
            it.copy(productosRegistrados = it.productosRegistrados.copy(
                query = q,
                escaneado = false,
                escaneadoNombre = null,
            ))
        }
        if (_uiState.value.productosRegistrados.filtro.q == anterior) return
        // Each change cancels the pending reload and waits SEARCH_DEBOUNCE_MS, so typing "a",
        // "ab", "abc" within that time triggers one reload.
        productosRegJob?.cancel()
        productosRegJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            recargarProductosRegistrados(0)
        }
    }

    /** Cambia el tamaño de página de la lista de productos registrados y lo persiste. */
    fun cambiarTamanoProductosRegistrados(nuevo: Int) {
        // A same-size request is ignored; otherwise the size is saved in the background and page 0
        // reloads.
        if (nuevo == _uiState.value.productosRegistrados.tamanoPagina) return

        _uiState.update { it.copy(productosRegistrados = it.productosRegistrados.copy(tamanoPagina = nuevo)) }
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.CONTEO_ITEMS, nuevo) }
        recargarProductosRegistrados(0)
    }

    /** Salta a una página concreta de la lista de productos registrados. */
    fun irAPaginaProductosRegistrados(pagina: Int) {
        // Ignores negative pages, the current page, and requests made while loading; no upper
        // bound is checked.
        val s = _uiState.value.productosRegistrados
        if (pagina < 0 || pagina == s.paginaActual || s.cargando) return
        recargarProductosRegistrados(pagina)
    }

    /** Busca el código escaneado y lleva la lista de productos registrados hasta él. */
    fun escanearProductoRegistrado(codigo: String) {
        // Does nothing without a catalog or with blank input. The generation is read without
        // bumping, so any later load or reset discards this scan. Whatever the barcode lookup
        // returns, the list reloads from page 0 filtered by the scanned text.
        val sync = productoSync ?: return
        val limpio = codigo.trim()
        if (limpio.isBlank()) return
        productosRegJob?.cancel()
        val generacion = productosRegGeneracion
        productosRegJob = viewModelScope.launch {
            val pagina: Int? = if (sync.buscarPorCodigoBarras(limpio) != null) 0 else null
            if (generacion == productosRegGeneracion) {
                _uiState.update {
                    it.copy(productosRegistrados = it.productosRegistrados.copy(query = limpio))
                }
                recargarProductosRegistrados(pagina ?: 0)
            }
        }
    }

    /** Abre el panel de filtros de la lista de productos registrados. */
    fun abrirFiltrosProductosRegistrados() {
        _uiState.update { it.copy(productosRegistrados = it.productosRegistrados.copy(mostrarFiltros = true)) }
    }

    /** Cierra el panel de filtros sin aplicar cambios. */
    fun cerrarFiltrosProductosRegistrados() {
        _uiState.update { it.copy(productosRegistrados = it.productosRegistrados.copy(mostrarFiltros = false)) }
    }

    /**
     * Aplica el borrador de filtros. Un orden que requiere el costo total se cambia por el
     * predeterminado si no se puede ver ese costo. Solo recarga si algo cambió.
     */
    fun aplicarFiltrosProductosRegistrados(draft: ProductosRegistradosFiltroDraft) {
        // An order that needs the total cost falls back to PREDETERMINADO when that cost cannot be
        // seen.
        val actual = _uiState.value.productosRegistrados
        val orden = if (!draft.ordenRegistros.requiereCostoTotal || actual.puedeVerCostoTotal) {
            draft.ordenRegistros
        } else {
            ConteoRegistrosOrden.PREDETERMINADO
        }
        val cambioVista = actual.vista != draft.vista
        // Compares against the stored values before the update; the search text is not part of
        // this comparison. Closing and reapplying unchanged values does not reload.
        val sinCambios = !cambioVista &&
            actual.orden == draft.ordenAgrupado &&
            actual.ordenRegistros == orden &&
            actual.bodegaId == draft.bodegaId &&
            actual.usuarioEmpresaId == draft.usuarioEmpresaId
        _uiState.update {
            it.copy(productosRegistrados = it.productosRegistrados.copy(
                mostrarFiltros = false,
                // Al cambiar de vista, la nueva lista todavía no está cargada.
                cargado = if (cambioVista) false else it.productosRegistrados.cargado,
                error = null,
                orden = draft.ordenAgrupado,
                ordenRegistros = orden,
                vista = draft.vista,
                usuarioEmpresaId = draft.usuarioEmpresaId,
                bodegaId = draft.bodegaId,
            ))
        }
        if (!sinCambios) recargarProductosRegistrados(0)
    }

    /** Borra los filtros de persona y bodega y recarga desde la primera página. */
    fun limpiarFiltrosProductosRegistrados() {
        // Does nothing when filtro.hayFiltros is false. Otherwise it clears person and warehouse,
        // keeps the chosen orders and reloads page 0.
        if (!_uiState.value.productosRegistrados.filtro.hayFiltros) return
        _uiState.update {
            it.copy(productosRegistrados = it.productosRegistrados.copy(usuarioEmpresaId = null, bodegaId = null))
        }
        recargarProductosRegistrados(0)
    }

    /** Quita un filtro puntual de la lista de productos registrados. */
    fun quitarFiltroProductosRegistrados(campo: ProductosRegistradosCampo) {
        // Only the chosen field is cleared, and the list always reloads from page 0.
        _uiState.update {
            it.copy(productosRegistrados = it.productosRegistrados.copy(
                usuarioEmpresaId = if (campo == ProductosRegistradosCampo.PERSONA) null else it.productosRegistrados.usuarioEmpresaId,
                bodegaId = if (campo == ProductosRegistradosCampo.BODEGA) null else it.productosRegistrados.bodegaId,
            ))
        }
        recargarProductosRegistrados(0)
    }

    /** Carga la página indicada de la vista activa (registros del conteo o productos). */
    private fun recargarProductosRegistrados(pagina: Int) {
        // Dispatches on the current view; both branches share productosRegGeneracion.
        if (_uiState.value.productosRegistrados.esVistaRegistros) {
            cargarRegistrosConteo(pagina)
        } else {
            cargarProductosRegistrados(pagina)
        }
    }

    /** Lista la página pedida de los registros del conteo con el filtro vigente. */
    private fun cargarRegistrosConteo(pagina: Int) {
        // Stops without conteoId. Filter and page size come from the state at call time and travel
        // with the request.
        val st = _uiState.value.productosRegistrados
        val conteoId = st.conteoId ?: return
        productosRegGeneracion++
        val ticket = productosRegGeneracion
        val filtro = st.filtroRegistros
        _uiState.update {
            it.copy(productosRegistrados = it.productosRegistrados.copy(
                cargando = true,
                error = null,
            ))
        }
        // On success, paginaActual takes the page number the server returned, not the one
        // requested.
        ejecutarOperacion(
            mostrarCargando = false,
            accionId = "registrosConteo",
            onExito = { respuesta ->
                if (ticket == productosRegGeneracion) {
                    _uiState.update {
                        it.copy(productosRegistrados = it.productosRegistrados.copy(
                            registros = respuesta.content,
                            totalFiltro = respuesta.totalElements,
                            paginaActual = respuesta.number,
                            totalPaginas = respuesta.totalPages,
                            cargado = true,
                        ))
                    }
                }
            },
            onError = { mensaje ->
                if (ticket == productosRegGeneracion) {
                    _uiState.update {
                        it.copy(productosRegistrados = it.productosRegistrados.copy(error = mensaje.mensaje))
                    }
                }
            },
            onFinally = {
                if (ticket == productosRegGeneracion) {
                    _uiState.update {
                        it.copy(productosRegistrados = it.productosRegistrados.copy(cargando = false))
                    }
                }
            },
            bloque = { repository.listarRegistros(conteoId, filtro, pagina, st.tamanoPagina) },
        )
    }

    companion object {
        /**
         * Delay in milliseconds before a registered-products search reloads.
         */
        const val SEARCH_DEBOUNCE_MS = 250L

        private fun formConBodega(bodegaId: Long, form: ConteoCrearFormState): ConteoCrearFormState {
					return form.copy(
							bodegaId = bodegaId,
							error = null)
				}
    }

    /**
     * Incrementa la generación de productos registrados e invalida cargas previas.
     *
     * @param pagina página solicitada.
     */
    private fun cargarProductosRegistrados(pagina: Int) {
        // Same ticket scheme as cargarRegistrosConteo, but it lists items and passes the
        // generation on to aplicarProductosRegistrados.
        val st = _uiState.value.productosRegistrados
        val conteoId = st.conteoId ?: return
        val generacion = ++productosRegGeneracion
        val filtro = st.filtro
        _uiState.update { current ->
            current.copy(
                productosRegistrados = current.productosRegistrados.copy(
                    cargando = true,
                    error = null,
                ),
            )
        }

        ejecutarOperacion(
            false,
            auditLabel = "productosRegistradosConteo",
            request = { repository.listarItems(conteoId, filtro, pagina, st.tamanoPagina) },
            onSuccess = { response -> aplicarProductosRegistrados(generacion, response) },
            onError = { key ->
                if (generacion == productosRegGeneracion) {
                    _uiState.update { current ->
                        current.copy(
                            productosRegistrados = current.productosRegistrados.copy(
                                cargando = false,
                                error = key.mensaje,
                            ),
                        )
                    }
                }
            },
            onFinally = {
                if (generacion == productosRegGeneracion) {
                    _uiState.update { current ->
                        current.copy(
                            productosRegistrados = current.productosRegistrados.copy(
                                cargando = false,
                            ),
                        )
                    }
                }
            },
        )
    }

    /**
     * Abre el detalle de un producto desde Productos registrados.
     *
     * @param itemId ítem consultado.
     */
    fun abrirProductoDelConteo(itemId: Long) {
        // Only from the registered-products view. The product view is pushed on top, so volver
        // returns to that list.
        if (_uiState.value.panelMode != ConteoPanelMode.PRODUCTOS_REGISTRADOS) return
        productoGeneracion++
        _uiState.update { current ->
            current.copy(
                productoDelConteo = ProductoDelConteoState(itemId = itemId),
            )
        }
        apilar(ConteoPanelMode.PRODUCTO_DEL_CONTEO)
        cargarProductoDelConteo(false)
    }

    /**
     * Carga producto dentro del mismo conteo con generación propia.
     *
     * @param conservar true para mantener visible el ítem ya cargado mientras se recarga.
     */
    fun cargarProductoDelConteo(conservar: Boolean = false) {
        // Needs an itemId and a selected count. With conservar the current item stays visible
        // while reloading; otherwise it is cleared, so another item's data is never shown
        // meanwhile.
        val productoDelConteo = _uiState.value.productoDelConteo
        val itemId = productoDelConteo.itemId ?: return
        val conteoId = _uiState.value.selectedId ?: return
        val generacion = ++productoGeneracion
        _uiState.update { current ->
            current.copy(
                productoDelConteo = current.productoDelConteo.copy(
                    item = if (conservar) current.productoDelConteo.item else null,
                    cargando = true,
                    error = null,
                ),
            )
        }

        ejecutarOperacion(
            false,
            auditLabel = "productoDelConteo",
            request = { repository.obtenerItem(conteoId, itemId) },
            onSuccess = { item ->
                if (generacion == productoGeneracion) {
                    _uiState.update { current ->
                        current.copy(
                            productoDelConteo = current.productoDelConteo.copy(
                                item = item,
                                cargando = false,
                                error = null,
                            ),
                        )
                    }
                }
            },
            onError = { key ->
                if (generacion == productoGeneracion) {
                    _uiState.update { current ->
                        current.copy(
                            productoDelConteo = current.productoDelConteo.copy(
                                cargando = false,
                                error = key.mensaje,
                            ),
                        )
                    }
                }
            },
            onFinally = {
                if (generacion == productoGeneracion) {
                    _uiState.update { current ->
                        current.copy(
                            productoDelConteo = current.productoDelConteo.copy(
                                cargando = false,
                            ),
                        )
                    }
                }
            },
        )
    }

    /**
     * Detecta secuencias que se capturan como código de barras.
     *
     * @param texto texto terminado a evaluar.
     * @return true cuando parece código de barras.
     */
    internal fun pareceCodigoBarras(texto: String): Boolean =
        texto.length >= MIN_DIGITOS_CODIGO && texto.all(Char::isDigit)

    /**
     * Aplica cambios atómicos al subestado de captura.
     *
     * @param transform transformación atómica del subestado.
     */
    internal fun updateCaptura(transform: (ConteoCapturaState) -> ConteoCapturaState) {
        // The transform receives the latest capture state inside update.
        _uiState.update { current -> current.copy(captura = transform(current.captura)) }
    }

    /**
     * Actualiza el diálogo activo, si existe.
     *
     * @param transform transformación atómica del subestado.
     */
    internal fun updateDialogo(transform: (CapturaDialogoState) -> CapturaDialogoState) {
        // Does nothing when no dialog is open, so late callbacks for a closed dialog are dropped.
        _uiState.update { current ->
            val dialogo = current.captura.dialogo ?: return@update current
            current.copy(
                captura = current.captura.copy(dialogo = transform(dialogo)),
            )
        }
    }

    /**
     * Abre la captura operativa reutilizando el detalle ya cargado cuando coincide.
     *
     * @param conteoId conteo dueño de la operación.
     * @param desdeDetalle true cuando se abre desde el detalle de conteo.
     */
    fun abrirCapturaInicial(
        conteoId: Long,
        desdeDetalle: Boolean = false,
    ) {
        // Needs capture permission and no capture submission in flight.
        if (!puedeCapturar) return
        val current = _uiState.value
        if (current.captura.dialogo?.isSubmitting == true) return
        // From the list, detail loads and product views are invalidated; from the detail they are
        // kept so volver shows the detail again.
        if (!desdeDetalle) {
            detalleGeneracion += 1
            busquedaGeneracion += 1
            limpiarProductos()
        }
        // Every opening starts from an empty capture state with a new session number.
        limpiarCaptura()
        // The code comes from the loaded detail when it is this count, otherwise from the list
        // row; it stays null if neither has it.
        val codigo = current.detalle
            ?.takeIf { it.id == conteoId }
            ?.codigo
            ?: current.page.content.firstOrNull { it.id == conteoId }?.codigo
        // From the list, the detail is kept only if it is the same count, and its loading flag is
        // cleared. From the detail, both stay as they are.
        _uiState.update { state ->
            state.copy(
                captura = ConteoCapturaState(
                    conteoId = conteoId,
                    codigo = codigo,
                ),
                detalle = if (desdeDetalle) state.detalle else state.detalle?.takeIf { it.id == conteoId },
                isDetalleLoading = if (desdeDetalle) state.isDetalleLoading else false,
                detalleError = null,
                selectedId = conteoId,
                form = ConteoCrearFormState(),
                justificacionPendiente = null,
                justificacionResultado = null,
                operacion = null,
                resultadoCaptura = null,
            )
        }
        // From the detail, capture is pushed on top; from the list it becomes the root.
        if (desdeDetalle) {
            apilar(ConteoPanelMode.CAPTURA)
        } else {
            apilarRaiz(ConteoPanelMode.CAPTURA)
        }
        // Without warehouses they load first, and cargarBodegas' success callback picks the
        // working warehouse; otherwise it is picked now.
        if (_uiState.value.bodegas.isEmpty()) {
            cargarBodegas()
        } else {
            resolverBodegaTrabajo()
        }
        cargarCapturas()
    }

    /**
     * Elimina estado transitorio de captura y revoca sus llamadas asíncronas.
     */
    private fun limpiarCaptura() {
        // Read before the reset so the refresh below still knows captures were saved. All four
        // capture tickets are bumped and the selector job cancelled.
        val huboCapturas = _uiState.value.captura.huboCapturas
        capturaSesion += 1
        capturasGeneracion += 1
        selectorGeneracion += 1
        capturaDatosGeneracion += 1
        selectorJob?.cancel()
        capturaIntento = null
        _uiState.update { current ->
            current.copy(
                captura = ConteoCapturaState(),
            )
        }
        if (huboCapturas) refresh()
    }

    /**
     * Picks a working warehouse only for an open capture that has none. Order: the remembered one
     * if still active, else the active principal, else the first active. Example: remembered 4 is
     * inactive and the active list is [2, 6 principal], so 6 is chosen.
     */
    private fun resolverBodegaTrabajo() {
        val state = _uiState.value
        if (state.captura.conteoId == null || state.captura.bodegaTrabajoId != null) return
        val activas = state.bodegas.filter { it.activo }
        if (activas.isEmpty()) return
        val destino = bodegaRecordada?.takeIf { id -> activas.any { it.id == id } }
            ?: activas.firstOrNull { it.esPrincipal }?.id
            ?: activas.first().id
        updateCaptura { it.copy(bodegaTrabajoId = destino) }
    }

    // --- Captura: lista + selector ---

    fun recargarCapturas() {
        // Ignored while a capture load is running.
        if (_uiState.value.captura.cargandoCapturas) return
        cargarCapturas()
    }

    /**
     * Needs an open capture; results apply only for the newest ticket.
     */
    private fun cargarCapturas() {
        val conteoId = _uiState.value.captura.conteoId ?: return
        capturasGeneracion += 1
        val ticket = capturasGeneracion
        updateCaptura { it.copy(cargandoCapturas = true) }
        ejecutarOperacion(
            false,
            logTag = "capturasConteo",
            onSuccess = { data ->
                if (ticket == capturasGeneracion) {
                    updateCaptura { it.copy(capturas = data, errorCapturas = null, capturasCargadas = true) }
                }
            },
            onError = { detalle ->
                if (ticket == capturasGeneracion) {
                    updateCaptura { it.copy(errorCapturas = detalle.mensaje) }
                }
            },
            onCompleta = {
                if (ticket == capturasGeneracion) {
                    updateCaptura { it.copy(cargandoCapturas = false) }
                }
            },
        ) {
            repository.listarCapturas(conteoId, true, 30)
        }
    }

    /**
     * Each keystroke invalidates and cancels the previous search before storing the text.
     */
    fun setSelectorQuery(query: String) {
        selectorGeneracion += 1
        val ticket = selectorGeneracion
        selectorJob?.cancel()
        updateCaptura { it.copy(selectorQuery = query) }
        // Blank text ends loading without searching; without a catalog the text is stored and no
        // search starts.
        if (query.isBlank()) {
            updateCaptura { it.copy(selectorLoading = false) }
            return
        }
        val sync = productoSync ?: return
        updateCaptura { it.copy(selectorLoading = true) }
        selectorJob = viewModelScope.launch { setSelectorQueryBody(query, sync, ticket) }
    }

    /**
     * Invalidates and cancels the running search, then empties the text and the results.
     */
    internal fun limpiarSelector() {
        selectorGeneracion += 1
        selectorJob?.cancel()
        updateCaptura { it.copy(selectorQuery = "", selectorItems = emptyList(), selectorLoading = false) }
    }

    /**
     * Ignored without a catalog or while a sync runs; the current session number goes along to its
     * body.
     */
    fun sincronizarCatalogoSelector() {
        val sync = productoSync ?: return
        if (_uiState.value.captura.sincronizandoCatalogo) return
        val sesion = capturaSesion
        updateCaptura { it.copy(sincronizandoCatalogo = true) }
        viewModelScope.launch { sincronizarCatalogoSelectorBody(sync, sesion) }
    }

    /**
     * Clears the search first, then opens the dialog without a read code or presentation.
     */
    fun seleccionarProductoCaptura(producto: ConteoProductoUi) {
        limpiarSelector()
        abrirCaptura(producto.productoId, producto.nombre, producto.codigo, null, null)
    }

    /**
     * Opens capture again for the product of a saved record, with a fallback name when the record
     * has none.
     */
    fun capturarDeNuevo(registro: ConteoRegistroResponse) {
        abrirCaptura(registro.productoId, registro.productoNombre ?: "Producto #${registro.productoId}", null, null, null)
    }

    // --- Lector ---

    fun leerCodigo() {
        // Treats the selector text, for example a code typed by hand, as a code read; blank text
        // is ignored.
        val texto = _uiState.value.captura.selectorQuery.trim()
        if (texto.isNotEmpty()) resolverLectura(texto)
    }

    fun escanearCaptura(codigo: String) {
        val texto = codigo.trim()
        if (texto.isNotEmpty()) resolverLectura(texto)
    }

    /**
     * Ignored without a catalog or while a capture is being sent. Barcode-like text clears the
     * selector at once; shorter or non-digit text stays visible while it resolves.
     */
    private fun resolverLectura(texto: String) {
        val sync = productoSync ?: return
        if (_uiState.value.captura.dialogo?.isSubmitting == true) return
        val sesion = capturaSesion
        if (pareceCodigoBarras(texto)) limpiarSelector()
        viewModelScope.launch { resolverLecturaBody(sync, texto, sesion) }
    }

    /**
     * Clears the selector and shows the message in three places: the capture notice, the open
     * dialog if there is one, and the overlay.
     */
    internal fun lecturaFallida(mensaje: String) {
        limpiarSelector()
        updateCaptura { it.copy(avisoLectura = mensaje) }
        updateDialogo { it.copy(error = mensaje) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }

    // --- Diálogo de captura ---

    internal fun abrirCaptura(productoId: Long, nombre: String, codigo: String?, codigoLeido: String?, presentacionLeidaId: Long?) {
        // Needs an open capture and no submission in flight.
        val captura = _uiState.value.captura
        if (captura.conteoId == null) return
        val dialogoActual = captura.dialogo
        if (dialogoActual?.isSubmitting == true) return
        // Re-lectura del mismo producto: no se recarga; se refresca la presentación por código.
        if (dialogoActual != null && dialogoActual.productoId == productoId) {
            // The same product read again only updates the presentation from the code; quantity
            // and loaded data stay.
            val nueva = presentacionDeLectura(dialogoActual.presentaciones, codigoLeido, presentacionLeidaId)
            updateDialogo { it.copy(presentacionId = nueva) }
            return
        }
        // For a new product the previous key is dropped, and the dialog starts with the working
        // warehouse and the current cost choice.
        capturaIntento = null
        _uiState.update { state ->
            state.copy(captura = state.captura.copy(dialogo = CapturaDialogoState(
                productoId = productoId, productoNombre = nombre, productoCodigo = codigo,
                bodegaId = captura.bodegaTrabajoId, verCostos = verCostosCaptura,
            )))
        }
        // The thumbnail fetch runs independently of the data load.
        viewModelScope.launch { cargarThumbsDe(listOf(productoId)) }
        cargarDatosCaptura(productoId, codigoLeido, presentacionLeidaId, conservarSeleccion = false)
    }

    fun cerrarDialogoCaptura() {
        val dialogo = _uiState.value.captura.dialogo
        if (dialogo?.isSubmitting == true) return
        capturaDatosGeneracion += 1
        capturaIntento = null
        updateCaptura { it.copy(dialogo = null) }
    }

    fun reintentarDatosCaptura() {
        val dialogo = _uiState.value.captura.dialogo ?: return
        if (dialogo.cargandoDatos) return
        cargarDatosCaptura(dialogo.productoId, null, null, conservarSeleccion = true)
    }

    /**
     * Takes the previous selection and the cost flag before the request, so toggling costs
     * mid-load does not change what this request asked for.
     */
    private fun cargarDatosCaptura(productoId: Long, codigoLeido: String?, presentacionLeidaId: Long?, conservarSeleccion: Boolean) {
        val conteoId = _uiState.value.captura.conteoId ?: return
        val seleccionPrevia = _uiState.value.captura.dialogo?.presentacionId
        capturaDatosGeneracion += 1
        val ticket = capturaDatosGeneracion
        val incluirCostos = verCostosCaptura
        updateDialogo { it.copy(cargandoDatos = true, errorDatos = null) }
        ejecutarOperacion(
            false,
            logTag = "datosCapturaConteo",
            onSuccess = { data ->
                // Solo aplica si sigue vigente, no hay un envío en curso y el diálogo es del mismo producto.
                val dialogo = _uiState.value.captura.dialogo
                val valido = ticket == capturaDatosGeneracion && dialogo != null && !dialogo.isSubmitting &&
                    dialogo.productoId == productoId
                if (valido) {
                    // On retry or cost toggle, the previous presentation is kept if it still
                    // exists; otherwise it is chosen from the read code or id.
                    val presentacionId = when {
                        conservarSeleccion && seleccionPrevia != null &&
                            data.presentaciones.orEmpty().any { it.presentacionId == seleccionPrevia } -> seleccionPrevia
                        else -> presentacionDeLectura(data.presentaciones.orEmpty().map { it.aUi() }, codigoLeido, presentacionLeidaId)
                    }
                    // Missing blocks get fixed defaults: capture allowed, costs hidden, warnings
                    // off, zero captures. Per-warehouse rows without a warehouse id are skipped.
                    updateDialogo { s ->
                        val pres = data.presentaciones.orEmpty().map { it.aUi() }
                        s.copy(
                            cargandoDatos = false, presentaciones = pres, presentacionId = presentacionId,
                            unidadBaseNombre = data.unidadBase?.nombre, unidadBaseAbrev = data.unidadBase?.abreviatura,
                            yaCapturadoBase = data.yaCapturado?.totalBase, yaCapturadoCapturas = data.yaCapturado?.totalCapturas ?: 0L,
                            yaCapturadoPorBodega = data.yaCapturado?.porBodega.orEmpty().mapNotNull { b ->
                                b.bodegaId?.let { CapturaBodegaUi(it, b.bodegaNombre ?: "Bodega $it", b.cantidadBase ?: Decimal.ZERO, b.capturas ?: 0L) }
                            },
                            puedeCapturar = data.permisos?.puedeCapturar ?: true, motivoBloqueo = data.permisos?.motivoBloqueo,
                            puedeVerCostos = data.permisos?.puedeVerCostos ?: false,
                            sinCostoReferencia = data.advertencias?.sinCostoReferencia ?: false,
                            noControlaStock = data.advertencias?.noControlaStock ?: false,
                            costoReferenciaBase = data.costos?.costoReferenciaBase,
                            costosPresentacion = costosPorPresentacion(data.costos?.costoReferenciaBase, pres),
                        )
                    }
                }
            },
            onError = { detalle ->
                if (ticket == capturaDatosGeneracion) {
                    // Applies the error to the open dialog while this ticket is still current.
                    updateDialogo { it.copy(cargandoDatos = false, errorDatos = detalle.mensaje) }
                }
            },
        ) {
            repository.datosCaptura(conteoId, productoId, incluirCostos)
        }
    }

    /**
     * Example: the code " 7501 " matches one of presentation B's barcodes, ignoring case, so B is
     * chosen. With no match, presentacionLeidaId is used if it is in the list, else null. With no
     * code the result is null even when an id is given.
     */
    internal fun presentacionDeLectura(
        presentaciones: List<ConteoPresentacionUi>,
        codigoLeido: String?,
        presentacionLeidaId: Long?,
    ): Long? {
        if (codigoLeido == null) return null
        val codigo = codigoLeido.trim()
        if (codigo.isBlank()) return null
        return presentaciones.firstOrNull { presentacion ->
            presentacion.codigosBarras.any { it.equals(codigo, ignoreCase = true) }
        }?.id ?: presentacionLeidaId?.takeIf { id ->
            presentaciones.any { it.id == id }
        }
    }

    /**
     * Null when there is no arithmetic, no presentation or a base one, no factor, or unparseable
     * text. Otherwise the value and the factor go to aritmetica.multiplicar: "2" with factor 12
     * passes 2 and 12.
     */
    internal fun equivalenteDe(cantidad: String, presentacion: ConteoPresentacionUi?): Decimal? {
        val calculadora = aritmetica ?: return null
        if (presentacion == null || presentacion.esBase) return null
        val factor = presentacion.factor ?: return null
        val valor = decimalDe(cantidad) ?: return null
        return calculadora.multiplicar(valor, factor)
    }

    /**
     * Presentations without a factor are left out; missing arithmetic or a missing base cost gives
     * an empty map.
     */
    internal fun costosPorPresentacion(
        costoBase: Decimal?,
        presentaciones: List<ConteoPresentacionUi>
    ): Map<Long, Decimal> {
        val calculadora = aritmetica ?: return emptyMap()
        return costoBase?.let { costo ->
            presentaciones.mapNotNull { p -> p.factor?.let { p.id to calculadora.multiplicar(costo, it) } }.toMap()
        } ?: emptyMap()
    }

    /**
     * Same normalisation as confirmarRegistro: "3." becomes "3", ".25" becomes "0.25", and blank
     * or invalid text gives null.
     */
    private fun decimalDe(texto: String): Decimal? {
        val limpio = texto.trim().trimEnd('.')
            .let { if (it.startsWith('.')) "0$it" else it }
        if (limpio.isEmpty()) return null
        return try {
            Decimal(limpio)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Commas become dots, and text that does not fit CANTIDAD_CAPTURA is ignored. That pattern
     * allows more integer digits than MAX_ENTEROS_CANTIDAD; confirmarCaptura sends digit-only text
     * of 8+ characters to barcode lookup before that limit applies.
     */
    fun setCapturaCantidad(texto: String) {
        val limpio = texto.replace(',', '.')
        if (limpio.isNotEmpty() && !CANTIDAD_CAPTURA.matches(limpio)) return
        updateDialogo {
            it.copy(
                cantidad = limpio,
                cantidadError = null,
                errorDatos = null
            )
        }
    }

    fun setCapturaPresentacion(presentacionId: Long?) =
        updateDialogo {
            it.copy(
                presentacionId = presentacionId,
                errorDatos = null
            )
        }

    /**
     * Needs at least two presentations. With none selected the index is -1: delta +1 picks index
     * 0, and delta -1 is clamped to 0 as well. At the last index, +1 stays there.
     */
    fun moverPresentacionCaptura(delta: Int) {
        val d = _uiState.value.captura.dialogo ?: return
        if (d.isSubmitting || d.presentaciones.size < 2) return
        val actual = d.presentaciones.indexOfFirst { it.id == d.presentacionId }
        setCapturaPresentacion(d.presentaciones[(actual + delta).coerceIn(0, d.presentaciones.lastIndex)].id)
    }

    /**
     * null clears only the dialog's warehouse; a real id is also remembered for later captures.
     */
    fun setCapturaBodega(bodegaId: Long?) {
        updateDialogo { it.copy(bodegaId = bodegaId, errorDatos = null) }
        if (bodegaId != null) {
            bodegaRecordada = bodegaId
            updateCaptura { it.copy(bodegaRecordada = bodegaId) }
        }
    }

    /**
     * The flag flips even with no dialog open and then applies to the next one. Turning costs on
     * reloads the data, keeping the presentation; turning them off only clears the cost map.
     */
    fun alternarCostosCaptura() {
        verCostosCaptura = !verCostosCaptura
        val d = _uiState.value.captura.dialogo ?: return
        if (verCostosCaptura) cargarDatosCaptura(d.productoId, null, null, conservarSeleccion = true)
        else updateDialogo { it.copy(costosPresentacion = emptyMap()) }
    }

    /**
     * The order of checks matters. Barcode-like text is resolved as a read before any quantity
     * rule. Then come permissions and data errors, empty text, invalid text, and last, data still
     * loading.
     */
    fun confirmarCaptura() {
        val captura = _uiState.value.captura
        val d = captura.dialogo ?: return
        if (d.isSubmitting || !puedeCapturar) return
        val conteoId = captura.conteoId ?: return
        val texto = d.cantidad.trim()
        if (pareceCodigoBarras(texto)) {
            resolverLectura(texto); return
        }
        if (!d.puedeCapturar || d.errorDatos != null) return
        val cantidad = decimalDe(texto)
        if (texto.isEmpty()) {
            updateDialogo { it.copy(cantidadError = "Ingresa una cantidad") }; return
        }
        // Example: "12345678.5" has 8 integer digits and passes; "1234567890.5" has 10 and is
        // invalid.
        if (cantidad == null || cantidad.signum() < 0 || texto.substringBefore('.').length > MAX_ENTEROS_CANTIDAD) {
            updateDialogo { it.copy(cantidadError = "Cantidad inválida") }; return
        }
        if (d.cargandoDatos) {
            updateDialogo { it.copy(errorDatos = "Cargando datos del producto…") }; return
        }

        // Data-class equality decides whether this is a retry: the same product, quantity,
        // presentation and warehouse reuse the key.
        val intento = CapturaIntento(
            productoId = d.productoId,
            cantidad = cantidad,
            presentacionId = d.presentacionId,
            bodegaId = d.bodegaId
        )
        // Un reintento del mismo intento reutiliza su clave de idempotencia.
        val key = capturaIntento?.takeIf { it.second == intento }?.first
            ?: Uuid.random().toString()
        capturaIntento = key to intento
        // A result arriving after the capture was closed or reopened sees a different session and
        // leaves the new capture alone.
        val sesion = capturaSesion
        updateDialogo { it.copy(isSubmitting = true, errorDatos = null) }

        // On success the key is forgotten even for an old session. Only for the current session is
        // the selector cleared, the dialog closed, focus requested and the capture list reloaded.
        ejecutarOperacion(
            true,
            clave = "capturaConteoInicial",
            operacion = { repository.agregarCaptura(
                idempotencyKey = key,
                conteoId = conteoId,
                request = CapturaConteoRequest(d.productoId, cantidad, d.presentacionId, d.bodegaId))
            },
            onSuccess = {
                // Solo el intento vigente actúa: un resultado previo de otra
                // sesión NO cierra el diálogo nuevo ni relee capturas ajenas.
                capturaIntento = null
                if (sesion == capturaSesion) {
                    limpiarSelector()
                    updateCaptura { it.copy(pedirFoco = true, dialogo = null, huboCapturas = true) }
                    cargarCapturas()
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "No se pudo guardar la captura" }
                if (sesion == capturaSesion) updateDialogo { it.copy(isSubmitting = false, errorDatos = mensaje) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onInterrupted = {
                if (sesion == capturaSesion) updateDialogo {
                    it.copy(isSubmitting = false)
                }
                avisarOcupado()
            },
            alInterrumpir = {
                if (sesion == capturaSesion) cargarCapturas()
            },
        )
    }

    // --- Captura de productos ---

    /** Fija la bodega de trabajo de la captura. */
    private fun resolverBodegaTrabajo(destino: Long) = updateCaptura { it.copy(bodegaTrabajoId = destino) }

    /** Reinicia la captura del dialogo; conserva la presentacion actual si no llega una nueva. */
    fun abrirCaptura(nueva: Long?) = updateDialogo {
        // Resets quantity, error and equivalent; a null argument keeps the current presentation.
        it.copy(
            cantidad = "",
            error = null,
            presentacionId = nueva ?: it.presentacionId,
            equivalenteBase = null,
        )
    }


    /**
     * Identity of a capture attempt for confirmarCaptura, compared through data-class equality of
     * its four fields.
     */
    private data class CapturaIntento(
        val productoId: Long,
        val cantidad: Decimal,
        val presentacionId: Long?,
        val bodegaId: Long?,
    )
}
