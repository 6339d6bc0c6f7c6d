package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoEvent
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboConComponentesLocal
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.ComboExploder
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.PrecioVolumenCalculator
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.PreferenciasDescuento
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento.EstadoAutorizacionPrecio
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.IndicadorPantallaCliente
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.IndicadorPantallaClienteUi
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.AutorizacionResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.logging.Logger
import kotlin.collections.lastIndex
import kotlin.math.abs
import kotlin.math.floor
import kotlin.ranges.coerceAtMost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Tamaño de página del catálogo. */
private const val PAGINA_CATALOGO = 60

/** Debounce del campo de búsqueda. */
private const val BUSQUEDA_DEBOUNCE_MS = 150L

/**
 * Re-etiqueta "Pedido N" / "Cotización N" en el orden de la lista, con un
 * contador propio para cada tipo.
 */
private fun renumerarPedidos(pedidos: List<PedidoUiModel>): List<PedidoUiModel> {
    var np = 0
    var nc = 0
    // Every type other than COTIZACION counts as a pedido. For example, P, C, P become Pedido 1,
    // Cotización 1, Pedido 2.
    return pedidos.map { p ->
        val etiqueta = if (p.tipo == TipoPedido.COTIZACION) {
            "Cotización ${++nc}"
        } else {
            "Pedido ${++np}"
        }
        p.copy(nombre = etiqueta)
    }
}

class FacturacionViewModel(
    private val catalogo          : ProductoSyncRepositoryImpl,
    private val ventaLocalRepository    : VentaLocalRepository,
    private val configuracionVentasRepository : ConfiguracionVentasRepository?,
    private val sessionManager         : SessionManager,
    private val credencialRepository: CredencialFisicaRepository?,
    private val preferenciasDescuento: PreferenciasDescuento?,
    private val uiMessageBus           : UiMessageBus?,
    private val combosRepo             : ComboSyncRepositoryImpl? = null,
    // Pantalla de cliente. Opcional: si no se inyecta, el POS funciona sin ella.
    // El indicador es la parte de solo lectura del estado de esa pantalla.
    private val pantallaCliente        : PantallaClienteEmisor? = null,
    indicadorPantallaCliente           : IndicadorPantallaCliente? = null,
) : BaseViewModel() {
    internal val _uiState = MutableStateFlow(FacturacionUiState())

    val uiState          = _uiState.asStateFlow()

    /**
     * The one-slot buffer lets an event be emitted without suspending while collectors are busy.
     * Events emitted with no collector are lost, because there is no replay.
     */
    internal val _events = MutableSharedFlow<FacturacionEvent>(extraBufferCapacity = 1)

    val events          = _events.asSharedFlow()

    private val _estadoAutorizacion = MutableStateFlow<EstadoAutorizacionPrecio>(
        EstadoAutorizacionPrecio.Inactivo
    )

    val estadoAutorizacion: StateFlow<EstadoAutorizacionPrecio> = _estadoAutorizacion.asStateFlow()

    // Aviso de productos sin costo en el carrito, según el nivel de inventario de la sesión.
    @OptIn(ExperimentalCoroutinesApi::class)
    val avisoSinCosto: StateFlow<AvisoSinCosto?> = combine(
        _uiState.map { it.pedidoActivo }.distinctUntilChanged(),
        sessionManager.nivelInventario,
    ) { carrito, nivel -> nivel to carrito }
        .flatMapLatest { (nivel, carrito) ->
            val candidatos = carrito.items
                .filter { linea -> !linea.esCombo && !linea.esSurtido }
            // A cost of null or 0.0 both count as having no cost. Outside NivelInventario.MAXIMO
            // no warning is ever shown.
            if (nivel != NivelInventario.AVANZADO || candidatos.isEmpty()) {
                return@flatMapLatest flowOf<AvisoSinCosto?>(null)
            }
            // Solo las líneas con id de producto pueden ofrecer el ajuste de costo.
            val candidatosConId = candidatos.mapNotNull { linea ->
                val id = linea.productoId
                    .takeIf { it > 0L }
                    ?: return@mapNotNull null
                // Lines whose product id is null or blank are dropped, since there is nothing to
                // look up a utility for.
                linea to id
            }
            if (candidatosConId.isEmpty()) {
                return@flatMapLatest flowOf<AvisoSinCosto?>(null)
            }
            // Each candidate has its own last-known utility flow, and they are combined in
            // candidate order. The guard above matters because combining an empty list never
            // emits, which would leave the previous warning in place.
            catalogo.observarCostosReferenciaPorIds(candidatosConId.map { (_, id) -> id }).map { costos ->
                val visibles = candidatosConId.filter { (_, id) -> (costos[id] ?: 0.0) == 0.0 }.map { (linea, id) ->
                    linea.nombre to costos[id]
                }
                // The warning appears only when every candidate has a remembered utility. One
                // missing value hides it.
                if (visibles.isNotEmpty())
                    // The warning names the last candidate line and carries the highest utility.
                    // For utilities 10.0 and 25.0 it carries 25.0. max() cannot fail here because
                    // visibles is non-empty and all of its values are non-null.
                    AvisoSinCosto(visibles.size, visibles.map { (nombre, _) -> nombre })
                else null
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    // Utilidad (%) recordada en las preferencias locales; null si no hay preferencias.
    val utilidadRecordada: StateFlow<Double?> = preferenciasDescuento?.utilidadPct
        ?: MutableStateFlow(null)

    /** Configuración de ventas vigente; arranca con los valores por defecto. */
    private var configuracion: ConfiguracionVentas = ConfiguracionVentas()

    private val carritoMutex = Mutex()

    private var paginaJob: Job? = null

    private var syncJob: Job? = null

    // Carga de pedidos guardados; la sync del catálogo la espera y solo ella baja inicializando.
    private var pedidosJob: Job? = null

    /**
     * This is the usage key passed to adquirir and liberar. It is derived from this instance's
     * identity hash, so each ViewModel holds and releases under its own key.
     */
    private val usoPantallaCliente = "venta-${System.identityHashCode(this)}"

    private val pantallaClienteVisible = MutableStateFlow(false)

    // Estado del indicador de pantalla de cliente. El indicador solo observa: no inicia el servicio.
    val pantallaClienteUi: StateFlow<IndicadorPantallaClienteUi?> =
        indicadorPantallaCliente?.estado ?: MutableStateFlow(null)

    private var buscadorJob: Job? = null

    /**
     * Kotlin runs property initializers and init blocks in textual order, so combosCatalogo below
     * is still null while these calls run. None of them may read it.
     */
    init {
        cargarConfiguracion()
        observarCategorias()
        cargarPedidosDesdeBase()
        observarFiltros()
        sincronizarCatalogo()
        compartirConPantallaCliente()
    }

    // Combos del catálogo que coinciden con la búsqueda actual.
    @OptIn(ExperimentalCoroutinesApi::class)
    internal val combosCatalogo: StateFlow<List<ComboUiModel>> = _uiState
        .map { it.busqueda }
        .distinctUntilChanged()
        .flatMapLatest { busqueda ->
            combosRepo?.observarParaVenta(busqueda)?.map { mapearCombos(it) } ?: flowOf(emptyList())
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** ¿Tiene permiso de descuento (VENTAS_DESCUENTO o VENTAS_DESCUENTO_MANUAL)? */
    val puedeDescontar: Boolean
        get() = sessionManager.hasAnyPermission(
            AppPermission.VENTAS_DESCUENTO,
            AppPermission.VENTAS_DESCUENTO_MANUAL,
        )

    /** ¿Puede EXCEDER el tope de descuento (VENTAS_DESCUENTO_MANUAL)? */
    val puedeExcederTope: Boolean
        get() = sessionManager.hasPermission(AppPermission.VENTAS_DESCUENTO_MANUAL)

    /** Setting de comportamiento ante ítems duplicados, parseado a enum. */
    private val comportamientoDuplicado: ComportamientoItemDuplicado
        get() = ComportamientoItemDuplicado.desdeKey(configuracion.comportamientoDuplicado)

    /** Orden de presentaciones configurado en ConfiguracionVentas, parseado a enum. */
    private val ordenPresentaciones: OrdenPresentacionPos
        get() = OrdenPresentacionPos.desdeKey(configuracion.ordenPresentaciones)

    /**
     * This reads a snapshot of the session level and does not react to later changes.
     */
    private val nivelInventario: NivelInventario
        get() = sessionManager.nivelInventario.value

    // 0 si no hay sesión cargada.
    private val usuarioEmpresaId: Long
        get() = sessionManager.userInfo.value?.usuarioEmpresaId ?: 0L

    private fun compartirConPantallaCliente() {
        val emisor = pantallaCliente ?: return

        // Collection runs on Dispatchers.Default, so the emitter is not called on the UI thread.
        viewModelScope.launch(Dispatchers.Default) {
            // While the screen is hidden the state is replaced by null, which is sent as
            // Completado, so the customer screen never shows a sale it was not given.
            combine(pantallaClienteVisible, _uiState.map { it }.distinctUntilChanged()) { visible, state ->
                if (visible) state else null
            }.collect { state ->
                if (state != null) emisor.publicarCarrito(state.pedidoActivo, state.cobrando)
            }
        }
    }

    fun mostrarEnPantallaCliente() {
        // The visibility flag makes repeated calls no-ops, so adquirir runs at most once before
        // each matching liberar.
        if (pantallaCliente == null || pantallaClienteVisible.value) return
        pantallaCliente.adquirir(usoPantallaCliente)
        pantallaClienteVisible.value = true
    }

    fun ocultarEnPantallaCliente() {
        if (pantallaCliente == null || !pantallaClienteVisible.value) return
        // The flag is cleared before releasing, and the guard keeps a second call from releasing
        // twice.
        pantallaClienteVisible.value = false
        pantallaCliente.liberar(usoPantallaCliente)
    }

    /** Marca si hay un cobro en curso. */
    fun marcarCobrando(valor: Boolean) {
        _uiState.update { it.copy(cobrando = valor) }
    }

    // Acción que la pantalla registra para cuando se deja; corre al limpiar el VM.
    private var alDejar: (() -> Unit)? = null
    fun alDejarPantalla(accion: () -> Unit) { alDejar = accion }

    /** Quita los pedidos sin líneas; con [excluirCarritoActual] deja el pedido activo. */
    fun vaciarPedidos(excluirCarritoActual: Boolean) {
        val s = _uiState.value
        val quitar = s.pedidos.filterIndexed { i, p ->
            p.items.isEmpty() && !(excluirCarritoActual && i == s.pedidoActivoIndex)
        }
        if (quitar.isEmpty() || quitar.size >= s.pedidos.size) return
        CoroutineScope(Dispatchers.IO).launch { quitar.forEach { ventaLocalRepository.eliminarPedido(it.id) } }
        val activo = s.pedidoActivo.id
        val quedan = s.pedidos.filterNot { p -> quitar.any { it.id == p.id } }.renumerarPedidos()
        _uiState.update { it.copy(pedidos = quedan, pedidoActivoIndex = quedan.indexOfFirst { p -> p.id == activo }.coerceAtLeast(0)) }
    }

    override fun onCleared() {
        alDejar?.invoke()
        // If the ViewModel is discarded while the customer screen is still held, that screen is
        // released here.
        ocultarEnPantallaCliente()
        super.onCleared()
    }

    /** Vuelve a cargar la configuración de ventas. */
    fun refrescarConfiguracion() {
        cargarConfiguracion(refresco = true)
    }

    private companion object {
        val log: Logger = Logger.getLogger("FacturacionVM")

        /** Debounce del filtro del buscador de productos. */
        const val BUSCADOR_DEBOUNCE_MS = 250L

        /** Límite de resultados del buscador. */
        const val LIMITE_BUSCADOR = 100
    }

    private fun cargarConfiguracion(refresco: Boolean = false) {
        viewModelScope.launch {
            val nueva = try {
                // Without a repository, the default configuration is used.
                configuracionVentasRepository?.obtener() ?: ConfiguracionVentas()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled coroutine is not treated as a failed
                // load and does not fall back to defaults.
                throw e
            } catch (_: Exception) {
                // En un refresco fallido se conserva la configuración actual.
                if (refresco) return@launch
                ConfiguracionVentas()
            }
            val cambio = nueva != configuracion
            configuracion = nueva
            _uiState.update {
                it.copy(
                    mostrarCostos = configuracion.mostrarBotonCostos,
                    configuracionVentas = configuracion,
                    guardarLocalPrincipal = configuracion.guardarLocalPrincipal,
                )
            }
            // On a refresh whose configuration is unchanged, only the already loaded catalog is
            // refreshed. A first load, or any change in configuration, triggers a full reload.
            if (refresco && !cambio) {
                refrescarCatalogoCargado()
            } else {
                recargarCatalogo()
            }
        }
    }

    /**
     * Streamea categorías. Si no se puede abrir el flujo del catálogo, no
     * se observa nada.
     */
    private fun observarCategorias() {
        viewModelScope.launch {
            runCatching { catalogo.observarCategorias() }
                .getOrNull()
                ?.collect { lista -> _uiState.update { it.copy(categorias = lista) } }
        }
    }

    /**
     * Dos colectores por separado:
     *   - Uno con debounce de 150 ms.
     *   - Otro que reacciona de inmediato.
     */
    @OptIn(FlowPreview::class)
    private fun observarFiltros() {
        viewModelScope.launch {
            _uiState
                .map { it.busqueda }
                .distinctUntilChanged()
                .drop(1)
                .debounce(BUSQUEDA_DEBOUNCE_MS)
                .collect { recargarCatalogo() }
        }
        // Category and order changes use their own collector so they are not delayed by the search
        // debounce.
        viewModelScope.launch {
            _uiState
                .map { it.categoriaSeleccionada to it.soloCombos }
                .distinctUntilChanged()
                .drop(1)
                .collect { recargarCatalogo() }
        }
    }

    private fun sincronizarCatalogo() {
        // A forzarSync call during a running sync does nothing.
        if (syncJob?.isActive == true) return
        syncJob = viewModelScope.launch(Dispatchers.IO) {
            pedidosJob?.join()
            // Sin catálogo local (o si no se puede contar) la carga es bloqueante;
            // con catálogo la sync corre en segundo plano.
            val vacio = runCatching { catalogo.contarLocal() == 0 }.getOrDefault(true)
            _uiState.update {
                it.copy(
                    inicializando = vacio,
                    sincronizando = !vacio,
                    syncFaseCombos = false,
                    syncProgreso = 0,
                    syncTotal = 0,
                    syncActualizado = false,
                )
            }
            var prodCambiados = 0
            var combosCambiados = 0
            try {
                catalogo.sincronizar { cargados, total ->
                    if (total > 0) prodCambiados = total
                    _uiState.update { it.copy(syncProgreso = cargados, syncTotal = total) }
                }
                // Combos: misma sincronización; su fallo no corta la de productos.
                combosRepo?.let { repo ->
                    _uiState.update { it.copy(syncFaseCombos = true, syncProgreso = 0, syncTotal = 0) }
                    runCatching {
                        repo.sincronizar { cargados, total ->
                            if (total > 0) combosCambiados = total
                            _uiState.update { it.copy(syncProgreso = cargados, syncTotal = total) }
                        }
                    }.onFailure { e ->
                        if (e is CancellationException) throw e
                        log.warning("sync de combos falló: ${e.message}")
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Sin conexión no es un error: se queda con el catálogo local.
                log.warning("sincronizarCatalogo() sin conexión, se usa el catálogo local: ${e.message}")
            } finally {
                // Runs even on cancel. For example, 5 products and 0 combos changed gives
                // syncActualizado true. It is false only when both totals stay 0.
                _uiState.update {
                    it.copy(
                        inicializando = false,
                        sincronizando = false,
                        syncProgreso = 0,
                        syncTotal = 0,
                        syncActualizado = prodCambiados + combosCambiados > 0,
                        productosCambiados = prodCambiados,
                        combosCambiados = combosCambiados,
                    )
                }
            }
            // Runs after the finally block, so it follows offline failures too, but never a
            // cancellation.
            recargarCatalogo()
        }
    }

    fun forzarSync() { sincronizarCatalogo() }

    /** Vuelve a leer la primera página del catálogo desde el offset 0. */
    internal fun recargarCatalogo() {
        // A slower, older read could otherwise finish last and overwrite the newer result.
        paginaJob?.cancel()
        paginaJob = viewModelScope.launch(Dispatchers.IO) {
            // Search criteria are read once when the job starts, so later edits wait for the next
            // reload.
            val st = _uiState.value
            _uiState.update {
                it.copy(
                    cargandoCatalogo = true,
                )
            }
            val pagina = if (st.soloCombos) {
                emptyList() // flujo de combos: el catálogo de PRODUCTOS no aplica
            } else try {
                catalogo.buscarParaVenta(st.busqueda, st.categoriaSeleccionada, PAGINA_CATALOGO, 0)
            } catch (e: CancellationException) {
                throw e // único caso que debe abortar: el job fue cancelado
            } catch (e: Throwable) {
                // Cualquier otro fallo del catálogo deja los productos en vacío y baja la bandera de carga.
                emptyList()
            }
            _uiState.update {
                it.copy(
                    productos = pagina.map { p -> p.toUiModel(nivelInventario, ordenPresentaciones) },
                    cargandoCatalogo = false,
                    hayMasProductos = pagina.size == PAGINA_CATALOGO,
                )
            }
        }
    }

    /** Refresco silencioso: trae hasta el TAMAÑO ACTUAL del listado (no sólo la primera página),
     *  para no achicar el catálogo que el usuario ya expandió. Si la lectura falla, el catálogo
     *  se deja TAL CUAL estaba y sólo se baja cargandoProductos. */
    private fun refrescarCatalogoCargado() {
        // El listado del flujo de combos no se refresca.
        if (_uiState.value.soloCombos) return
        // El refresco más reciente reemplaza al anterior.
        paginaJob?.cancel()
        paginaJob = viewModelScope.launch(Dispatchers.IO) {
            val st = _uiState.value
            // Tamaño a preservar: el cargado o, como mínimo, una página.
            val tamano = maxOf(st.productos.size, PAGINA_CATALOGO)
            val pagina = try {
                catalogo.buscarParaVenta(st.busqueda, st.categoriaSeleccionada, tamano, 0)
            } catch (e: CancellationException) {
                throw e // único abort: job cancelado
            } catch (e: Throwable) { null }
            if (pagina != null) {
                _uiState.update {
                    it.copy(
                        productos = pagina.map { p -> p.toUiModel(nivelInventario, ordenPresentaciones) },
                        cargandoCatalogo = false,
                        hayMasProductos = pagina.size == tamano,
                    )
                }
            } else {
                _uiState.update { it.copy(cargandoCatalogo = false) }
            }
        }
    }

    /**
     * Carga la siguiente página (60 filas) del catálogo y la apendea a `productos`. La página
     * se filtra según `busqueda` y `categoriaSeleccionada`.
     *
     * No-op si:
     *  - Ya hay una carga en curso.
     *  - La última página reportó menos de 60 (catálogo agotado).
     */
    fun cargarMasProductos() {
        val st = _uiState.value
        if (st.cargandoCatalogo || !st.hayMasProductos) return
        // The state flags alone can miss a job that has launched but not yet set cargandoCatalogo,
        // so the job is checked too.
        if (paginaJob?.isActive == true) return

        // The query uses the state read before launch, so the offset is the number of products
        // loaded at that moment. For example, 120 loaded products request rows 120 to 179.
        paginaJob = viewModelScope.launch(Dispatchers.IO) {
            _uiState.update { it.copy(cargandoCatalogo = true) }
            // A cancelled job rethrows its cancellation so it never writes state. Any other
            // failure counts as an empty page.
            val pagina = runCatching {
                catalogo.buscarParaVenta(
                    st.busqueda,
                    st.categoriaSeleccionada,
                    PAGINA_CATALOGO,
                    st.productos.size
                )
            }.getOrElse { error ->
                if (error is CancellationException) throw error
                // An empty page sets hayMasProductos to false, so one failed load stops further
                // paging until that flag is set again.
                emptyList()
            }
            _uiState.update {
                it.copy(
                    cargandoCatalogo = false,
                    productos = it.productos + pagina.map { p -> p.toUiModel(nivelInventario, ordenPresentaciones) },
                    hayMasProductos = pagina.size == PAGINA_CATALOGO
                )
            }
        }
    }

    fun setBusqueda(query: String) {
        _uiState.update { it.copy(busqueda = query) }
    }

    /** "Todos" limpia el filtro de categoría; elegir una categoría sale del modo solo-combos. */
    fun setCategoria(categoria: String?) {
        _uiState.update {
            it.copy(
                categoriaSeleccionada = if (categoria == "Todos") null else categoria,
                soloCombos = false
            )
        }
    }

    /** Abre el overlay del buscador con query vacío. */
    fun abrirBuscador() {
        setBusquedaBuscador("")
    }

    fun cerrarBuscador() {
        // The job is cancelled before clearing, so an in-flight search cannot refill the closed
        // overlay.
        buscadorJob?.cancel()
        _uiState.update {
            it.copy(
                busquedaBuscador = "",
                productosBuscador = emptyList(),
                combosBuscador = emptyList(),
                cargandoBuscador = false
            )
        }
    }

    fun setBusquedaBuscador(texto: String) {
        _uiState.update { it.copy(busquedaBuscador = texto, cargandoBuscador = true) }
        // Each keystroke cancels the previous search, so a slower, older query cannot overwrite
        // newer results.
        buscadorJob?.cancel()
        buscadorJob = viewModelScope.launch(Dispatchers.IO) {
            val resultados = runCatching {
                // The overlay ignores the category filter and always returns only the first 60
                // matches.
                catalogo.buscarParaVenta(texto, null, PAGINA_CATALOGO, 0)
            }.getOrElse { error ->
                if (error is CancellationException) throw error
                emptyList()
            }
            // The query itself does not stop when cancelled: a cancelled search writes nothing,
            // nor one whose text was replaced after this check (the state still reads its text).
            ensureActive()
            _uiState.update {
                if (it.busquedaBuscador != texto) it else it.copy(
                    cargandoBuscador = false,
                    productosBuscador = resultados.map { p -> p.toUiModel(nivelInventario, ordenPresentaciones) }
                )
            }
        }
    }

    /**
     * Búsqueda exacta por código de barras desde el campo del Buscador.
     *
     * Si encuentra el producto lo devuelve en `resultadosBuscador` y limpia el texto del
     * buscador; si no, conserva el texto y deja los resultados vacíos.
     */
    fun buscarPorBarcodeBuscador(codigo: String) {
        buscadorJob?.cancel()
        buscadorJob = viewModelScope.launch(Dispatchers.IO) {
            _uiState.update { it.copy(cargandoBuscador = true) }
            val producto = runCatching {
                catalogo.buscarPorCodigoBarras(codigo)
            }.getOrNull()?.let { (p, _) ->
                catalogo.obtenerProductoConPresentaciones(p.id)?.toUiModel(nivelInventario, ordenPresentaciones)
            }
            _uiState.update {
                it.copy(
                    cargandoBuscador = false,
                    busquedaBuscador = if (producto != null) "" else it.busquedaBuscador,
                    productosBuscador = listOfNotNull(producto),
                    combosBuscador = emptyList()
                )
            }
        }
    }

    // endregion

    // region Toggle catálogo: Productos ↔ Combos
    // ── Toggle catálogo Productos ↔ Combos ───────────────────────────

    /** Indica si el módulo Combos está disponible. */
    val conCombos: Boolean get() = combosRepo != null

    /**
     * Activa modo "solo-combos": limpia la categoría seleccionada y carga los combos
     * en segundo plano. No carga nada si [conCombos] == false.
     */
    fun setSoloCombos() {
        // The state switches to combo mode even when combosRepo is null; only the sync is skipped.
        _uiState.update { it.copy(categoriaSeleccionada = null, soloCombos = true) }
        val repo = combosRepo ?: return
        // The sync job is not stored, so closing the buscador or reopening combo mode never
        // cancels it.
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { repo.sincronizar() }.onFailure { e ->
                if (e is CancellationException) throw e
                log.warning("sync de combos falló: ${e.message}")
            }
        }
    }

    // Convierte los combos locales en modelos de UI; cada producto se carga
    // una sola vez a través de la caché.
    internal suspend fun mapearCombos(
        combos: List<ComboConComponentesLocal>,
    ): List<ComboUiModel> {
        // Without a repository no combos are mapped at all, so the caller gets an empty list
        // rather than combos with placeholder data.
        val repo = combosRepo ?: return emptyList()
        // Shared by stock, component and figure lookups across every combo in this call, so a
        // product used in several places is loaded once; it is rebuilt on each call.
        val cacheProductos = mutableMapOf<Long, ProductoUiModel?>()
        return combos.map { cc ->
            val c = cc.combo
            // Only the exact value "ABIERTO" marks an open combo; any other value is treated as
            // closed.
            val esAbierto = c.tipo == "ABIERTO"
            val inventario = nivelInventario

            // Stock del combo: solo aplica a combo cerrado y si el nivel
            // de inventario lo muestra.
            val stockDisponible = if (esAbierto || !nivelInventario.muestraExistencia) null
                else combosQueAlcanzan(cc) { id -> mapearCombosProducto(cacheProductos, this, id) }

            // Sorting by product id keeps the component order stable regardless of storage order.
            val componentesUi = cc.componentes
                .sortedBy { it.productoId }
                .map { comp ->
                    val p = mapearCombosProducto(cacheProductos, this, comp.productoId)
                    // A product that cannot be loaded still shows, e.g. id 42 becomes "Producto
                    // #42".
                    val nombre = p?.nombre ?: "Producto #${comp.productoId}"
                    val presNombre = comp.presentacionId?.let { pid ->
                        p?.presentaciones?.firstOrNull { it.id == pid }?.nombre
                    }
                    ComboComponenteUiModel(
                        productoId = comp.productoId,
                        nombre = nombre,
                        cantidad = comp.cantidad,
                        urlImagenThumb = p?.urlImagenThumb,
                        presentacionNombre = presNombre,
                    )
                }

            // Los niveles solo aplican a combos abiertos.
            val nivelesUi = if (!esAbierto) {
                // A closed combo drops any stored levels.
                emptyList()
            } else {
                // Levels are listed from the smallest minimum quantity upward.
                cc.niveles.sortedBy { it.cantidadMinima }.map { n ->
                    val figuras = repo.figuras(n)
                        .sortedBy { it.productoId }
                        .map { f ->
                            val p = mapearCombosProducto(cacheProductos, this, f.productoId)
                            // If the presentation is not found, both its name and unit
                            // abbreviation stay null.
                            val pres = p?.presentaciones?.firstOrNull { it.id == f.presentacionId }
                            ComboFiguraUiModel(
                                productoId = f.productoId,
                                presentacionId = f.presentacionId,
                                nombreProducto = p?.nombre ?: "Producto #${f.productoId}",
                                presentacionNombre = pres?.nombre,
                                urlImagenThumb = p?.urlImagenThumb,
                                nombreCorto = p?.nombreFacturacion?.takeIf { it.isNotBlank() },
                                cantidadDefault = f.cantidadDefault,
                                unidadAbreviatura = pres?.unidadAbreviatura,
                            )
                        }
                    ComboNivelUiModel(
                        id = n.id,
                        nombre = n.nombre,
                        precioVenta = n.precioVenta,
                        topeCantidad = n.topeCantidad,
                        cantidadMinima = n.cantidadMinima,
                        pesoPlano = n.pesoPlano,
                        figuras = figuras,
                    )
                }
            }

            ComboUiModel(
                id = c.id,
                codigoInterno = c.codigoInterno,
                nombre = c.nombre,
                precioEfectivo = c.precioVenta,
                urlImagenThumb = c.urlImagenThumb,
                cantidadMinimaVenta = c.cantidadMinimaVenta,
                unidadMedidaNombre = c.unidadMedidaNombre,
                nivelInventario = inventario,
                combosDisponibles = stockDisponible,
                componentes = componentesUi,
                esSurtido = esAbierto,
                precioDesde = c.precioDesde,
                niveles = nivelesUi,
            )
        }
    }

    // Cuántos combos completos alcanzan con el stock actual; null si ningún componente limita.
    private suspend fun combosQueAlcanzan(
        cc: ComboConComponentesLocal,
        producto: suspend (Long) -> ProductoUiModel?,
    ): Int? {
        var min: Int? = null
        for (comp in cc.componentes) {
            // A component whose product cannot be resolved does not limit the count.
            val p = producto(comp.productoId) ?: continue
            if (!p.controlaStock) continue               // ilimitado
            // A missing presentation or a non-positive factor counts as 1.0, so the quantity is
            // read in base units.
            val factor = comp.presentacionId
                ?.let { pid -> p.presentaciones.firstOrNull { it.id == pid }?.factorConversion }
                ?.takeIf { it > 0.0 } ?: 1.0
            val unidadesPorCombo = comp.cantidad * factor
            // A zero or negative quantity is skipped rather than divided by, so it never limits
            // the count.
            if (unidadesPorCombo <= 0.0) continue
            // Negative stock clamps to 0, so the combo reports none available. Example: stock 7,
            // cantidad 2, factor 1 gives floor(3.5) = 3 combos.
            val cuantos = floor(p.stockActual / unidadesPorCombo).toInt().coerceAtLeast(0)
            min = if (min == null) cuantos else kotlin.math.min(min, cuantos)
        }
        // No components, or none with stock control, returns null, which means unlimited.
        return min
    }

    fun agregarComboAlCarrito(combo: ComboUiModel, cantidad: Double = 1.0) {
        // Taps during initialization are ignored.
        if (_uiState.value.inicializando) return
        if (!combo.esSeleccionable()) return
        viewModelScope.launch(Dispatchers.IO) {
            // The pedido is read and written under the lock, so rapid taps run one after another.
            carritoMutex.withLock {
                val pedidoBase = _uiState.value.pedidoActivo

                // ── INCREMENTAR: comparte la línea de combo ya en carrito ───────────
                // Solo cuando el comportamiento es INCREMENTAR. En DUPLICAR cada
                // toque crea su propia línea siempre (cae al bloque del final).
                if (comportamientoDuplicado == ComportamientoItemDuplicado.INCREMENTAR) {
                    val existente = pedidoBase.items.firstOrNull { it.esCombo && it.comboId == combo.id }
                    // A line whose lineaId does not parse as a Long cannot be incremented, so it
                    // falls through and adds a new line.
                    val lineaId = existente?.lineaId?.toLongOrNull()
                    if (existente != null && lineaId != null) {
                        // The quantity passed is the new total, not a delta.
                        ventaLocalRepository.incrementarCantidad(
                            pedidoBase.id,
                            detalleIdLocal = lineaId,
                            nuevaCantidad = existente.cantidad + cantidad,
                        )
                        recargarPedidoActivo()
                        return@launch
                    }
                }

                // ── DUPLICAR: crea una línea nueva ───
                // con su propio detalle/cantidad. Llegar aquí en INCREMENTAR significa
                // que el combo no tiene aún una línea reutilizable en el carrito, así que
                // esto también lo agrega la primera vez.
                val snapshot = construirSnapshotCombo(combo)
                // An empty snapshot means no component product is in the local catalog. Nothing is
                // added.
                if (snapshot.isEmpty()) {
                    log.warning("agregarComboAlCarrito() sin componentes resolubles para comboId=${combo.id}")
                    uiMessageBus?.emit(OverlayMessages.advertencia(
                        title = "Combo sin componentes",
                        text = "Sus productos no están en el catálogo de este equipo. Actualiza el catálogo e intenta de nuevo."
                    ))
                    return@launch
                }
                val itemCombo = ItemPedidoUiModel(
                    productoId        = 0L,
                    presentacionId    = 0L,
                    nombre            = combo.nombre,
                    nombreFacturacion = combo.nombre,
                    codigoProducto    = combo.codigoInterno,
                    imagenUrl         = combo.urlImagenThumb,
                    precioLista       = combo.precioEfectivo,
                    precioUnitario    = combo.precioEfectivo,
                    cantidad          = cantidad,
                    unidadNombre      = combo.unidadMedidaNombre ?: "",
                    unidadAbreviatura = combo.unidadMedidaNombre ?: "",
                    comboId           = combo.id,
                    comboUid          = UUID.randomUUID().toString(),   // Detalle propio; no se fusiona después
                    lineasComboSnapshot = snapshot,
                )
                ventaLocalRepository.agregarItem(pedidoBase.id, itemCombo)
                recargarPedidoActivo()
            }
        }
    }

    /**
     * Agrega un surtido de reparto manual como [ItemPedidoUiModel] del pedido
     * activo. El nombre combina "combo - nivel".
     */
    fun agregarSurtido(intent: RepartoSurtidoIntent) {
        // While inicializando is set, the request is dropped, not queued.
        if (_uiState.value.inicializando) return
        viewModelScope.launch(Dispatchers.IO) {
            // The lock covers reading the active order, inserting the item and reloading, so
            // concurrent cart changes that use this mutex cannot interleave.
            carritoMutex.withLock {
                val pedido = _uiState.value.pedidoActivo
                val nombre = "${intent.nombreCombo} - ${intent.nombreNivel}"
                ventaLocalRepository.agregarItem(pedido.id, ItemPedidoUiModel(
                    productoId = 0L,
                    comboNivelId = intent.comboNivelId,
                    nombreFacturacion = nombre,
                    precioUnitario = intent.precioNivel,
                    cantidad = intent.comboCantidad,
                    nombrePresentacion = intent.nombreNivel,
                    unidadNombre = intent.nombreNivel,
                    // presentacionId stores the ComboNivel.id and comboId the
                    // owning Combo.id.
                    nombre = nombre,
                    imagenUrl = intent.urlImagenThumb,
                    presentacionId = intent.comboNivelId,
                    comboId = intent.comboId,
                    repartoSurtido = intent.items,
                ))
                recargarPedidoActivo()
            }
        }
    }

    /**
     * Genera el snapshot de componentes de un combo, prorrateando
     * [ComboUiModel.precioEfectivo] entre los componentes según su valor
     * referencial. Devuelve lista vacía si no hay repositorio de combos, el
     * combo no existe o ningún componente se resuelve en el catálogo local.
     */
    private suspend fun construirSnapshotCombo(combo: ComboUiModel): List<LineaComboSnapshot> {
        val repo = combosRepo ?: return emptyList()
        val cc = repo.obtenerComboConComponentes(combo.id) ?: return emptyList()
        // Orden estable de componentes antes de prorratear.
        val componentes = cc.componentes.sortedBy { it.productoId }
        // Components whose product is not in the local catalog are skipped, so the combo price is
        // split only among the resolved ones.
        val proceso = componentes.mapNotNull { comp ->
            val producto = catalogo.obtenerProductoConPresentaciones(comp.productoId)
                ?.toUiModel(
                    nivelInventario    = nivelInventario,
                    orden = ordenPresentaciones,
                ) ?: return@mapNotNull null
            // Presentation fallback order is the component's own, then the product's default, then
            // the first listed; it is null only when the product has no presentations.
            val presentacion = comp.presentacionId
                ?.let { pid -> producto.presentaciones.firstOrNull { it.id == pid } }
                ?: producto.presentaciones.firstOrNull { it.id == producto.presentacionId }
                ?: producto.presentaciones.firstOrNull()
            Triple(comp, producto, presentacion)
        }
        // Stops before prorratear is called with an empty price list.
        if (proceso.isEmpty()) return emptyList()
        // A null presentation counts as price 0.0, giving that component zero weight in the split.
        val precios = proceso.map { (comp, _, pres) ->
            (pres?.precio ?: 0.0) * comp.cantidad
        }
        // The totales indexes match proceso, not cc.componentes, because mapNotNull has already
        // dropped the unresolved entries.
        val totales = ComboExploder.prorratear(precios, combo.precioEfectivo)
        // The per-unit price is the component's share divided by its quantity: a share of 30.0
        // with cantidad 3.0 gives 10.0; a quantity of zero or less divides by 1.0.
        return proceso.mapIndexed { idx, (comp, producto, presentacion) ->
            LineaComboSnapshot(
                productoId = comp.productoId,
                presentacionId = presentacion?.id ?: comp.presentacionId,
                nombreProducto = producto.nombre,
                nombreTicket = producto.nombreFacturacion
                    .takeIf { it.isNotBlank() && it != producto.nombre },
                presentacionNombre = presentacion?.nombre,
                unidadMedidaAbreviatura = presentacion?.unidadAbreviatura,
                factorConversion = presentacion?.factorConversion,
                cantidad = comp.cantidad,
                precioUnitario = totales[idx] /
                    if (comp.cantidad > 0.0) comp.cantidad else 1.0,
            )
        }
    }

    /**
     * Informa que la venta del [producto] está bloqueada, junto con su motivo.
     */
    fun avisarVentaBloqueada(producto: ProductoUiModel) {
        _events.tryEmit(
            FacturacionEvent.BarcodeBloqueado(
                nombre = producto.nombre,
                motivo         = producto.ventaBloqueadaMotivo,
            ),
        )
    }

    fun agregarPorCodigoBarras(codigo: String) {
        // Scans during initialization are discarded, not queued.
        if (_uiState.value.inicializando) return
        viewModelScope.launch(Dispatchers.IO) {
            val resultado = catalogo.buscarPorCodigoBarras(codigo)
            if (resultado == null) {
                _events.tryEmit(FacturacionEvent.BarcodeNoEncontrado)
                return@launch
            }

            val (producto, presentacion) = resultado
            // Blocked products never reach the cart.
            if (producto.ventaBloqueada) {
                _events.tryEmit(
                    FacturacionEvent.BarcodeBloqueado(producto.nombre, producto.ventaBloqueadaMotivo)
                )
                return@launch
            }

            val conPresentaciones =
                catalogo.obtenerProductoConPresentaciones(producto.id)
                    ?.let { it.toUiModel(nivelInventario, ordenPresentaciones) }

            val presentacionUi =
                conPresentaciones?.presentaciones?.firstOrNull { it.id == presentacion.id }

            // A barcode whose presentation is missing from the reloaded product is reported as not
            // found rather than added.
            if (conPresentaciones == null || presentacionUi == null) {
                _events.tryEmit(FacturacionEvent.BarcodeNoEncontrado)
                return@launch
            }

            // Agrega una unidad de la presentación escaneada.
            agregarItemConCantidad(conPresentaciones, presentacionUi.id, 1.0)
            _events.tryEmit(FacturacionEvent.BarcodeEncontrado(producto.nombre))
        }
    }

    fun agregarItemConCantidad(
        producto: ProductoUiModel,
        presentacionId: Long,
        cantidad: Double,
        descuentoPct: Double = 0.0,
    ) {
        // An unknown presentation id drops the request without adding anything.
        val pres = producto.presentaciones.firstOrNull { it.id == presentacionId } ?: return
        // Adds are ignored while the state is still initializing.
        if (_uiState.value.inicializando) return
        viewModelScope.launch(Dispatchers.IO) {
            // The lock keeps the duplicate lookup and the insert or increment together, so two
            // quick adds of the same product cannot both create a new line.
            carritoMutex.withLock {
                val pedido = _uiState.value.pedidoActivo

                // With INCREMENTAR, an existing line for the same product and presentation gets its quantity raised
                val existentePorProducto: Long? = if (comportamientoDuplicado == ComportamientoItemDuplicado.INCREMENTAR) {
                    ventaLocalRepository.buscarDetalleExistente(pedido.id, producto.id, presentacionId)
                } else null
                if (existentePorProducto != null) {
                    // The new total comes from the in-memory order. If the line is not there, the
                    // stored quantity becomes just the added amount.
                    val cantidadActual = pedido.items.firstOrNull { it.lineaId == existentePorProducto.toString() }?.cantidad ?: 0.0
                    ventaLocalRepository.incrementarCantidad(pedido.id, existentePorProducto, cantidadActual + cantidad)
                    recargarPedidoActivo()
                    return@launch
                }

                val precioCalculado = PrecioVolumenCalculator.calcular(
                    cantidad = cantidad,
                    precioBase = pres.precio,
                    precioLista = pres.precioOriginal,
                    permitirDescuento = pres.permitirDescuento,
                    activarDescuentoAutomatico = pres.activarDescuentoAutomatico,
                    precioDescuento = pres.precioDescuento,
                    cantidadMinDescuentoAut = pres.cantidadMinDescuentoAut,
                )

                val tienePctManual = descuentoPct != 0.0
                // The manual percent is applied on top of the volume price. For example, 200 at
                // 10% gives 180.
                val precioFinal = if (tienePctManual) precioCalculado.precioUnitario * (1 - descuentoPct / 100.0) else precioCalculado.precioUnitario

                // Each unit label falls back to the other when blank.
                val abreviatura = pres.unidadAbreviatura.ifBlank { pres.unidadNombre }
                val unitName    = pres.unidadNombre.ifBlank { pres.unidadAbreviatura }
                val item = ItemPedidoUiModel(
                    productoId = producto.id, presentacionId = presentacionId,
                    nombre = producto.nombre, nombreFacturacion = producto.nombreFacturacion,
                    codigoProducto = producto.codigoInterno, imagenUrl = producto.urlImagenThumb,
                    precioUnitario = precioFinal, cantidad = cantidad,
                    unidadAbreviatura = abreviatura, unidadNombre = unitName, nombrePresentacion = pres.nombre,
                    factorConversion = pres.factorConversion,
                    precioLista = pres.precioOriginal,
                    tipoPrecio = precioCalculado.tipoPrecio,
                    precioBase = precioFinal,
                    precioDescuentoVolumen = pres.precioDescuento,
                    activarDescuentoAutomatico = pres.activarDescuentoAutomatico && !tienePctManual,
                    cantidadMinDescuentoAut = pres.cantidadMinDescuentoAut,
                )
                ventaLocalRepository.agregarItem(pedido.id, item)
                recargarPedidoActivo()
            }
        }
    }

    // ── Ediciones de línea desde los botones + / - / 🗑 ──────

    /** Suma 1 unidad a la línea. */
    fun sumarItem(lineaId: String) = modificarLinea(lineaId) { pid, lid, item ->
        ventaLocalRepository.incrementarCantidad(pid, lid, item.cantidad + 1.0)
    }

    /** Resta 1; si queda en 0 (o menos) la línea se quita. */
    fun restarItem(lineaId: String) = modificarLinea(lineaId) { pid, lid, item ->
        if (item.cantidad <= 1.0) ventaLocalRepository.eliminarItem(pid, lid)
        else ventaLocalRepository.incrementarCantidad(pid, lid, item.cantidad - 1.0)
    }

    /**
     * Removes the line whatever its quantity.
     */
    fun eliminarItem(lineaId: String) = modificarLinea(lineaId) { pid, lid, _ ->
        ventaLocalRepository.eliminarItem(pid, lid)
    }

    /**
     * Guarda el comentario/instrucción de una línea.
     */
    fun comentarItem(lineaId: String, comentario: String) =
        modificarLinea(lineaId) { pid, lid, _ ->
            ventaLocalRepository.comentarItem(pid, lid, comentario)
        }

    /**
     * Abre el editor de descuento de una línea: busca el producto en el catálogo
     * local (por [ItemPedidoUiModel.productoId]) para mostrar su precio de lista y el
     * porcentaje de descuento que ya tiene la línea. Corre en [Dispatchers.IO].
     */
    fun abrirDescuentoLinea(lineaId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Reads the current state once; if the line no longer exists, nothing happens and no
            // message is shown.
            val item = _uiState.value.pedidoActivo.items.firstOrNull { it.lineaId == lineaId }
                ?: return@launch
            // Un combo/surtido no admite descuento por línea: su precio ya viene armado.
            if (item.esCombo || item.esSurtido) {
                uiMessageBus?.emit(
                    OverlayMessages.advertencia(
                        title = "Sin descuento por línea",
                        text = "Los combos y surtidos no lo admiten: su precio ya viene armado.",
                    ),
                )
                return@launch
            }
            // Any exception from the catalog lookup is swallowed and treated like a missing
            // product, ending in the warning below.
            val producto = runCatching { catalogo.obtenerProductoConPresentaciones(item.productoId) }
                .getOrNull()
                ?.toUiModel(
                    nivelInventario = nivelInventario,
                    orden = ordenPresentaciones,
                )
            val presentacion = producto?.presentaciones?.find { it.id == item.presentacionId }
            // Both the product and the line's own presentation must be found; a product without
            // that presentation also ends in the warning.
            if (producto != null && presentacion != null) {
                val precioBase = presentacion.precio
                // Porcentaje actual respecto al precio de lista; las diferencias mínimas cuentan como 0.
                val pctActual = if (precioBase > 0.0) {
                    // Percentage below list price, for example list 100 and unit 90 give (1 - 0.9)
                    // * 100 = 10. A unit price above list gives a negative value.
                    val pct = (1.0 - item.precioUnitario / precioBase) * 100.0
                    // Values within ±0.01 become 0, so floating-point noise such as 99.99999
                    // against 100 does not open the editor showing a tiny discount.
                    if (abs(pct) < 0.01) 0.0 else pct
                } else {
                    // A list price of zero or less cannot be divided by, so the line is shown as
                    // having no discount.
                    0.0
                }
                // porcentaje and porcentajeOriginal start equal, so the editor opens with no
                // pending change.
                _uiState.update { st ->
                    st.copy(
                        descuentoLinea = DescuentoLineaEnEdicion(
                            lineaId = lineaId,
                            nombreProducto = producto.nombre,
                            presentacion = presentacion,
                            precioCostoReferencia = producto.precioCostoReferencia,
                            activarAutomaticoCatalogo = presentacion.activarDescuentoAutomatico,
                            descuentoPct = pctActual,
                            descuentoPctOriginal = pctActual,
                        ),
                    )
                }
                // Skips the not-found warning.
                return@launch
            }
            log.warning("abrirDescuentoLinea() sin catálogo para producto=${item.productoId}")
            uiMessageBus?.emit(
                OverlayMessages.advertencia(
                    title = "Producto no encontrado",
                    text = "No está en el catálogo de este dispositivo, así que no se puede calcular el descuento.",
                ),
            )
        }
    }

    /** Mueve el deslizador del editor de descuento. */
    fun cambiarDescuentoLinea(pct: Double) =
        _uiState.update { it.copy(descuentoLinea = it.descuentoLinea?.copy(descuentoPct = pct)) }

    /** Cierra el editor sin escribir: al descartar NO se toca el descuento guardado. */
    fun cerrarDescuentoLineaSinGuardar() =
        _uiState.update { it.copy(descuentoLinea = null) }

    fun cerrarDescuentoLinea() {
        val edicion = _uiState.value.descuentoLinea ?: return
        // Clears the dialog before the change check, so it closes even when nothing is saved.
        _uiState.update { it.copy(descuentoLinea = null) }
        // Solo se persiste si el porcentaje cambió respecto al original.
        if (abs(edicion.descuentoPct - edicion.descuentoPctOriginal) < 0.01) return
        viewModelScope.launch(Dispatchers.IO) {
            // Serializes cart writes; the active order is read inside the lock so the write
            // targets the order current at that moment.
            carritoMutex.withLock {
                val pedido = _uiState.value.pedidoActivo
                // A non-numeric line id skips persistence silently, though the dialog is already
                // closed.
                val idLocal = edicion.lineaId.toLongOrNull() ?: return@withLock
                ventaLocalRepository.aplicarDescuentoLinea(
                    pedido.id,
                    idLocal,
                    edicion.descuentoPct,
                    edicion.presentacion.precio,
                    edicion.activarAutomaticoCatalogo,
                )
                // Reloads so the UI shows the persisted discount.
                recargarPedidoActivo()
            }
        }
    }

    // ── Descuento por autorización de encargado ───────────────────────────────

    /**
     * Registra el último % de utilidad aplicado por el usuario.
     */
    fun recordarUtilidad(pct: Double) {
        preferenciasDescuento?.guardarUtilidad(pct)
    }

    /**
     * Solicita autorización de precio al encargado identificado por [codigoCorto].
     *
     * Si se autoriza, el estado pasa a aprobado con [precioSolicitado].
     */
    fun solicitarAutorizacionDescuento(uuid: String, codigoCorto: String, precioSolicitado: Double) {
        // Without a credential repository the request is ignored and the state stays unchanged.
        val repo = credencialRepository ?: return
        // Ignores repeated requests while one is pending, so a double tap sends only one
        // authorization call.
        if (_estadoAutorizacion.value is EstadoAutorizacionPrecio.Validando) return
        _estadoAutorizacion.value = EstadoAutorizacionPrecio.Validando

        ejecutarOperacion(
            true,
            descripcion = "autorizarDescuento",
            siVacio =
                {
                    if (_estadoAutorizacion.value is EstadoAutorizacionPrecio.Validando) {
                        // Only overwrites while still Validando, so a reset or a result that
                        // already arrived is not replaced by this generic error.
                        _estadoAutorizacion.value =
                            EstadoAutorizacionPrecio.Error("No se pudo autorizar el descuento.")
                    }
                },
            onExito = { resp: AutorizacionResponse ->
                if (resp.autorizado) {
                    // The approved state carries the price the caller requested; the response
                    // supplies no price.
                    _estadoAutorizacion.value = EstadoAutorizacionPrecio.Aprobado(precioSolicitado)
                } else {
                    _estadoAutorizacion.value =
                        EstadoAutorizacionPrecio.Error(resp.mensaje ?: "No se pudo autorizar el descuento.")
                }
            },
            onError = { e: BackendException ->
                _estadoAutorizacion.value = EstadoAutorizacionPrecio.Error(mensajeAutorizacionError(e.message))
            },
        ) {
            autorizarDescuento(
                repo,
                uuid = uuid,
                codigoCorto = codigoCorto,
            )
        }
    }

    fun resetAutorizacion() {
        _estadoAutorizacion.value = EstadoAutorizacionPrecio.Inactivo
    }

    private fun mensajeAutorizacionError(raw: String?): String =
        when {
            raw == null -> "No se pudo autorizar el descuento."
            // Network and timeout failures (matched case-insensitively) get a retry hint; any
            // other backend message is shown as-is.
            raw.contains("Error de red", ignoreCase = true) ||
                raw.contains("timeout", ignoreCase = true) -> "Sin respuesta del servidor. Intenta de nuevo."
            else -> raw
        }

    // ── Edición de carrito (con protección Mutex) ──

    fun setPedidoActivo(index: Int) {
        _uiState.update { it.copy(pedidoActivoIndex = index) }
    }

    /** Aplica la acción sobre una línea del pedido activo bajo el mutex y recarga el pedido. */
    private fun modificarLinea(
        lineaId: String,
        accion: suspend (pedidoUUID: String, lineaIdLong: Long, item: ItemPedidoUiModel) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The lock serializes line edits, so each action and its reload finish before the next
            // edit reads the active order.
            carritoMutex.withLock {
                val pedido = _uiState.value.pedidoActivo
                val item = pedido.items.find { it.lineaId == lineaId }
                // A missing line or a non-numeric lineaId skips the action and the reload with no
                // error.
                val lineaIdLong = lineaId.toLongOrNull()
                if (item != null && lineaIdLong != null) {
                    accion(pedido.id, lineaIdLong, item)
                    recargarPedidoActivo()
                }
            }
        }
    }

    // ── Gestión de pedidos/cotizaciones ──

    /** Crea una nueva pestaña en la base local y la enfoca. */
    fun agregarPedido(tipo: TipoPedido = TipoPedido.PEDIDO) {
        viewModelScope.launch(Dispatchers.IO) {
                val nuevoLocalUUID = ventaLocalRepository.crearPedido(tipo, usuarioEmpresaId, configuracion.tipoVenta)
                _uiState.update { state ->
                    val prefijo = if (tipo == TipoPedido.COTIZACION) "Cotización" else "Pedido"
                    val conteo = state.pedidos.count { it.tipo == tipo } + 1
                    // Existing titles are renumbered before appending, so the new title follows
                    // on. With two PEDIDO tabs and one COTIZACION tab, a new PEDIDO becomes
                    // "Pedido 3".
                    val nuevaLista = state.pedidos.renumerarPedidos() + PedidoUiModel(nuevoLocalUUID, tipo, "$prefijo $conteo")
                    state.copy(pedidos = nuevaLista, pedidoActivoIndex = nuevaLista.lastIndex)
                }
            }

    }

    fun eliminarPedido(index: Int) {
        viewModelScope.launch(Dispatchers.IO) {
                val state = _uiState.value
                // The last remaining tab is never deleted.
                if (state.pedidos.size <= 1) return@launch
                val pedido = state.pedidos.getOrNull(index) ?: return@launch
                
                ventaLocalRepository.eliminarPedido(pedido.id)
                _uiState.update { s ->
                    val nuevaListaLocal = s.pedidos.filterNot { it.id == pedido.id }
                    val activoId = s.pedidos.getOrNull(s.pedidoActivoIndex)?.id
                    val idxActivo = nuevaListaLocal.indexOfFirst { it.id == activoId }
                    s.copy(
                        pedidos = nuevaListaLocal.renumerarPedidos(),
                        pedidoActivoIndex = if (idxActivo >= 0) idxActivo
                            else s.pedidoActivoIndex.coerceAtMost(nuevaListaLocal.lastIndex)
                    )
                }
            }

    }

    fun recargarPedidos(uuidAEnfocar: String? = null) {
        cargarPedidosDesdeBase(uuidAEnfocar)
    }

    private fun cargarPedidosDesdeBase(uuidAEnfocar: String? = null) {
        pedidosJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val pedidos = ventaLocalRepository.cargarPedidos(usuarioEmpresaId)
                if (pedidos.isNotEmpty()) {
                    _uiState.update { estado ->
                        // Focus the requested order, or keep the one that was active before reloading
                        val actualId = estado.pedidos.getOrNull(estado.pedidoActivoIndex)?.id
                        val idObjetivo = uuidAEnfocar ?: actualId
                        val indice = pedidos.indexOfFirst { it.id == idObjetivo }
                        // If the target order is no longer stored, the first order becomes active.
                        val idxActivo = if (indice >= 0) indice else 0
                        estado.copy(
                            pedidos = pedidos,
                            pedidoActivoIndex = idxActivo
                        )
                    }
                } else {
                    // With nothing stored, one order is created so the screen always has an active
                    // order at index 0.
                    val nuevoUuid = ventaLocalRepository.crearPedido(
                        TipoPedido.PEDIDO,
                        usuarioEmpresaId,
                        configuracion.tipoVenta
                    )
                    _uiState.update {
                        it.copy(
                            pedidos = listOf(PedidoUiModel(id = nuevoUuid, nombre = "Pedido 1")),
                            pedidoActivoIndex = 0
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the generic catch below does not swallow it and the
                // coroutine still stops when viewModelScope is cancelled.
                throw e
            } catch (e: Exception) {
                log.severe("cargarPedidosDesdeBase() ${e.message}")
                // On failure, pedidos, pedidoActivoIndex and isLoading keep their previous values.
                _uiState.update {
                    it.copy(
                        error = e.message ?: "No se pudo abrir la base local"
                    )
                }
            }
        }
    }

    /** Una venta cobrada o un pedido registrado consume el pedido activo. */
    fun onPagoEvent(evento: PagoEvent) {
        if (evento is PagoEvent.PedidoRegistrado || evento is PagoEvent.VentaConfirmada) consumirPedidoRegistrado()
    }

    /** Busca el código en los productos y combos ya cargados en la grilla. */
    fun resolverScanBarcode(codigo: String): ScanResolucion? {
        val s = uiState.value
        s.productos.firstOrNull { it.codigoBarras == codigo || it.codigoInterno == codigo }
            ?.let { return ScanResolucion.Producto(it.id) }
        return combosCatalogo.value.firstOrNull { it.codigoInterno == codigo }?.let { ScanResolucion.Combo(it.id) }
    }

    fun consumirPedidoRegistrado() {
        viewModelScope.launch(Dispatchers.IO) {
            // The lock keeps calls from running at the same time, so two calls cannot both find no
            // orders and each create one.
            carritoMutex.withLock {
                try {
                    var pedidos = ventaLocalRepository.cargarPedidos(usuarioEmpresaId)
                    if (pedidos.isEmpty()) {
                        ventaLocalRepository.crearPedido(
                            TipoPedido.PEDIDO,
                            usuarioEmpresaId,
                            configuracion.tipoVenta
                        )
                        // The list is read again so the new order appears as the repository stores
                        // it.
                        pedidos = ventaLocalRepository.cargarPedidos(usuarioEmpresaId)
                    }
                    _uiState.update {
                        it.copy(
                            pedidos = pedidos,
                            pedidoActivoIndex = pedidos.lastIndex.coerceAtLeast(0)
                        )
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    log.severe("consumirPedidoRegistrado() ${e.message}")
                }
            }
        }
    }

    /**
     * Recarga los pedidos del repositorio local y ajusta el índice del pedido activo
     * para que no quede fuera de rango. Si no hay pedidos, el estado no cambia.
     */
    private suspend fun recargarPedidoActivo() {
        // Loading happens before update because update may rerun its lambda when another write
        // lands first, and that lambda cannot suspend.
        val pedidos = ventaLocalRepository.cargarPedidos(usuarioEmpresaId)
        _uiState.update { state ->
            if (pedidos.isEmpty()) return@update state
            // Clamps an index left past the end by a shorter list, e.g. index 4 with 3 orders
            // becomes 2.
            val newIndex = state.pedidoActivoIndex.coerceAtMost(pedidos.lastIndex)
            state.copy(pedidos = pedidos, pedidoActivoIndex = newIndex)
        }
    }

    // ── Helpers privados ─────────────────────────────────────────────────────

    // Devuelve el producto desde la caché o lo carga del catálogo; los fallos se guardan como null.
    private suspend fun mapearCombosProducto(
        cache: MutableMap<Long, ProductoUiModel?>,
        model: FacturacionViewModel,
        id: Long
    ): ProductoUiModel? = cache.getOrPut(id) {
        // getOrPut treats a cached null as absent, so a null result is looked up again on the next
        // call.
        model.runCatching {
            catalogo.obtenerProductoConPresentaciones(id)
                ?.let { producto -> producto.toUiModel(nivelInventario, ordenPresentaciones) }
        }.getOrNull()
    }
}

/** Produce siempre los títulos con consecutivo real: "Pedido 1", "Pedido 2", ... */
@JvmName("renumerarPedidosLista")
private fun List<PedidoUiModel>.renumerarPedidos(): List<PedidoUiModel> =
    run {
        var conteoPedido = 0
        var conteoCotizacion = 0
        // Each type keeps its own counter in list order, so pedidos and cotizaciones both start at
        // 1.
        map { p ->
            when (p.tipo) {
                TipoPedido.PEDIDO -> p.copy(nombre = "Pedido ${++conteoPedido}")
                TipoPedido.COTIZACION -> p.copy(nombre = "Cotización ${++conteoCotizacion}")
            }
        }
    }
