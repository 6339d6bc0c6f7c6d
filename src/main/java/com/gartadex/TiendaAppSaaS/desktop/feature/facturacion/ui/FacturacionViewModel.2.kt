package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.PreferenciasDescuento
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento.EstadoAutorizacionPrecio
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.IndicadorPantallaCliente
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.IndicadorPantallaClienteUi
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import java.util.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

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

    private val _uiState = MutableStateFlow(FacturacionUiState())
    val uiState          = _uiState.asStateFlow()

    /**
     * The one-slot buffer lets an event be emitted without suspending while collectors are busy.
     * Events emitted with no collector are lost, because there is no replay.
     */
    private val _events = MutableSharedFlow<FacturacionEvent>(extraBufferCapacity = 1)
    val events          = _events.asSharedFlow()

    private val _estadoAutorizacion = MutableStateFlow<EstadoAutorizacionPrecio>(
        EstadoAutorizacionPrecio.Inactivo
    )
    val estadoAutorizacion: StateFlow<EstadoAutorizacionPrecio> = _estadoAutorizacion.asStateFlow()

    // Aviso de productos sin costo en el carrito, según el nivel de inventario de la sesión.
    @OptIn(ExperimentalCoroutinesApi::class)
    val avisoSinCosto: StateFlow<AvisoSinCosto?> = combine(
        _uiState.map { it.carrito }.distinctUntilChanged(),
        sessionManager.nivelInventario,
    ) { carrito, nivel -> nivel to carrito }
        .flatMapLatest { (nivel, carrito) ->
            val candidatos = carrito?.items
                ?.map { linea -> linea to linea.producto.costoTotal }
                ?.filter { (_, costo) -> costo == null || costo == 0.0 }
                .orEmpty()
            // A cost of null or 0.0 both count as having no cost. Outside NivelInventario.MAXIMO
            // no warning is ever shown.
            if (nivel != NivelInventario.MAXIMO || candidatos.isEmpty()) {
                return@flatMapLatest flowOf<AvisoSinCosto?>(null)
            }
            // Solo las líneas con id de producto pueden ofrecer el ajuste de costo.
            val candidatosConId = candidatos.mapNotNull { (linea, _) ->
                val id = linea.producto.idProductoEmpresa
                    ?.takeIf { it.isNotBlank() }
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
            combine(candidatosConId.map { (_, id) -> preferenciasDescuento?.ultimaUtilidadCosto(id) ?: flowOf(null) }) { niveles ->
                val visibles = candidatosConId.mapIndexed { indice, (linea, id) ->
                    linea.producto.idStringCarrito to niveles.getOrNull(indice)
                }
                // The warning appears only when every candidate has a remembered utility. One
                // missing value hides it.
                if (visibles.all { (_, utilidad) -> utilidad != null })
                    // The warning names the last candidate line and carries the highest utility.
                    // For utilities 10.0 and 25.0 it carries 25.0. max() cannot fail here because
                    // visibles is non-empty and all of its values are non-null.
                    AvisoSinCosto(visibles.last().first, visibles.mapNotNull { (_, utilidad) -> utilidad }.max())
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
    private val combosCatalogo: StateFlow<List<ComboUiModel>> = _uiState
        .map { it.busqueda }
        .distinctUntilChanged()
        .flatMapLatest { busqueda ->
            combosRepo?.observarCombos(busqueda) ?: flowOf(emptyList())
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
                emisor.actualizarEstadoVenta(
                    when (state?.estadoCobro) {
                        // The Factura panel is shown to the customer as the discount step.
                        EstadoPanelCobro.Factura -> EstadoPantallaClienteVenta.Descuento
                        EstadoPanelCobro.FormaPago       -> EstadoPantallaClienteVenta.FormaPago
                        EstadoPanelCobro.Ventas            -> EstadoPantallaClienteVenta.Venta
                        null                              -> EstadoPantallaClienteVenta.Completado
                    }
                )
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

    override fun onCleared() {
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
}
