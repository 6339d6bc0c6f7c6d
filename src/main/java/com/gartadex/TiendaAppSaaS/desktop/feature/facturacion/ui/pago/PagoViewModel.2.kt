package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.core.util.enCentavos
import com.gartadex.TiendaAppSaaS.desktop.feature.cotizacion.data.sync.CotizacionSyncManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.VentaLoteSyncManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemPedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.ValidadorStockVenta

import java.time.LocalDate
import java.util.logging.Logger

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class PagoViewModel(
    private val ventaLocalRepository: VentaLocalRepository,
    private val ventaRemoteRepository: VentaRemoteRepository,
    private val cotizacionSyncManager: CotizacionSyncManager,
    private val catalogo: ProductoSyncRepositoryImpl,
    private val sessionManager: SessionManager,
    private val clienteRepository: ClienteRepository?,
    private val configuracionVentasRepository: ConfiguracionVentasRepository?,
    private val validadorStockVenta: ValidadorStockVenta?,
    private val uiMessageBus: UiMessageBus?,
    private val impresora: ImpresoraTickets?,
    private val compartirDocumentos: CompartirDocumentosVenta?,
    private val felRepository: FelRepository?,
    private val ventaLoteSyncManager: VentaLoteSyncManager?,
    private val pantallaCliente: PantallaClienteEmisor? = null
) : BaseViewModel() {

    private var imprimiendo = false

    private val _uiState = MutableStateFlow(PagoUiState())
    val uiState: StateFlow<PagoUiState> = _uiState.asStateFlow()

    /**
     * No replay, so events emitted while nothing collects are lost. The one-slot buffer lets an
     * emit return without waiting for the collector.
     */
    private val _events = MutableSharedFlow<PagoEvent>(extraBufferCapacity = 1)
    /** Eventos de una sola vez para la UI. */
    val events: SharedFlow<PagoEvent> = _events.asSharedFlow()

    init {
        // Refleja el estado del cobro en la pantalla del cliente, si hay una.
        pantallaCliente?.let { emisor ->
            viewModelScope.launch {
                // Items go out on every real change; repeated equal lists are skipped.
                _uiState
                    .map { it.items }
                    .distinctUntilChanged()
                    .collect { emisor.emitir(it) }
            }
            // Totals run in their own coroutine so the debounce never holds back item updates.
            // Within 400 ms of typing only the last total reaches the customer screen.
            viewModelScope.launch {
                _uiState
                    .map { it.totalCentavos }
                    .distinctUntilChanged()
                    .debounce(400)
                    .collect { emisor.emitir(it) }
            }
        }
    }

    private var autorellenarEfectivo = false

    private var posLista: List<ClienteAutoCompletarResponse> = emptyList()

    /**
     * Kept per uuidSync for the life of this view model, so reopening a sale restores its options.
     */
    private val opcionesPersistidas = mutableMapOf<String, OpcionesVentaPersistidas>()

    private val clientesPersistidos = mutableMapOf<String, ClientePersistido>()

    private var ventaUuidSync: String = ""

    /**
     * Until inicializarPedido runs, aperturaVigente is null.
     */
    private var pagoOrigen: PagoOrigen = PagoOrigen.DesdePedidos

    /** ¿Hay impresora de tickets disponible? */
    val puedeImprimir: Boolean get() = impresora != null

    /** ¿Hay forma de compartir los documentos de venta? */
    val puedeCompartir: Boolean get() = compartirDocumentos != null

    /** Id de la apertura de caja vigente; null si el pago no viene de caja. */
    private val aperturaVigente: Long?
        get() = (pagoOrigen as? PagoOrigen.DesdeCaja)?.aperturaId

    /**
     * Replaces the whole UI state, so nothing from a previous sale carries over except the client
     * and options kept for this uuidSync.
     */
    fun inicializarPedido(
        uuidSync: String,
        total: Double,
        items: List<ItemPedidoUiModel>,
        esCotizacion: Boolean,
        origen: PagoOrigen,
        soloGuardarLocal: Boolean = false
    ) {
        // Set before the loads below are launched, so they and aperturaVigente see this sale and
        // origin.
        ventaUuidSync = uuidSync
        pagoOrigen = origen
        // Client choices are keyed by uuidSync, so a new uuid starts with no client selected.
        val c = clientesPersistidos[uuidSync]
        val claims = sessionManager.userInfo.value
        // With no session claims, usaFel is false. With no capabilities, factura cambiaria and NIT
        // lookup both default to true.
        val caps = claims?.fel_capacidades
        // Estado inicial del cobro; el cliente se recupera si ya se había elegido para esta venta.
        _uiState.value = PagoUiState(
            totalCentavos = enCentavos(total),
            items = items,
            esCotizacion = esCotizacion,
            esBorrador = origen is PagoOrigen.DesdeBorrador,
            usaFel = claims?.empresa_usa_fel == true,
            felFacturaCambiaria = caps?.facturaCambiaria ?: true,
            felConsultaNit = caps?.consultaNit ?: true,
            felCertificadorNombre = claims?.fel_certificador_nombre ?: "tu certificador",
            clienteId = c?.id,
            clienteNombre = c?.nombre ?: "",
            clienteNit = c?.nit ?: "",
            tipoCliente = c?.tipoCliente ?: "",
            segmento = c?.segmento,
            clienteSeleccionado = c != null,
            esCF = c?.esCF ?: false,
            aliasCF = c?.aliasCF ?: "",
            metodoPago = MetodoPago.CONTADO,
            fecha = LocalDate.now().toString(),
            soloGuardarLocal = soloGuardarLocal,
            desdePedidos = origen is PagoOrigen.DesdePedidos
        )
        // The two loads run independently and may finish in either order.
        viewModelScope.launch {
            cargarOpcionesVenta(uuidSync, c)
        }
        viewModelScope.launch {
            cargarPosLista()
        }
    }

    private companion object {
        val log: Logger = Logger.getLogger("PagoVM")

        @Deprecated("Obsoleto")
        const val ESPERA_CORRELATIVO_MS = 30000L
    }
}
