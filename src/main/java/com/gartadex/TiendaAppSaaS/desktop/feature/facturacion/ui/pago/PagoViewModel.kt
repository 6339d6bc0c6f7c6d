/*
 * Drives the checkout screen: one PagoUiState lives in a StateFlow, small setters edit it, and a
 * confirmation ends in one of four paths. inicializarPedido must run first. It fixes the sale uuid
 * and origin that later steps read, and loads settings, the local customer list and anything
 * remembered for that uuid. procesarPago saves quotations locally or creates drafts remotely after
 * a stock check. For a cash-register origin it checks stock and charges in one backend call before
 * confirming locally. guardarLocal stores the sale only on the device. Successful paths set
 * resultado and emit an event; printing and sharing then work from ventaDetalleCompleto.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.NetworkResult
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.core.util.enCentavos
import com.gartadex.TiendaAppSaaS.desktop.feature.cotizacion.data.sync.CotizacionSyncManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toDecimal
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toLineasVentaRequest
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toSurtidosRequest
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.PagoLocal
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.VentaLoteSyncManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemPedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.MetodoPagoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.PagoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CobrarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.FaltanteStock
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LineaStockVenta
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.ValidadorStockVenta
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import java.math.BigDecimal
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

// ── UTILIDADES CENTAVOS ↔ DECIMAL ─────────────────────────────
/** Postcondición: devuelve el importe en centavos (entero), 2 decimales fijos; null → 0. */
private fun Decimal?.centavos(): Long =
    this?.let { BigDecimal(it.toString()).movePointRight(2).toLong() } ?: 0L

/** Postcondición: devuelve el importe en Decimal (2 decimales). */
private fun Long.enDecimal(): Decimal = BigDecimal.valueOf(this, 2).toDecimal()

// ── FALTANTE DE STOCK (presentación humana) ───────────────────
/**
 * Normaliza una cantidad quitando los ceros a la derecha.
 * Postcondición: devuelve el número sin decimales innecesarios, p. ej. "6".
 */
private fun Decimal.sinCeros(): String = BigDecimal(toString()).stripTrailingZeros().toPlainString()

/**
 * Convierte un [FaltanteStock] en cifras legibles para la UI. Si el producto se vende por
 * presentaciones (factor_conversion != 1), expresa la solicitud en presentación con el detalle en
 * unidad base (p. ej. "1 fardo (6 unidades)"); si no, solo en unidades. La disponibilidad siempre
 * sale en unidades base.
 */
fun faltanteDetalleDe(f: FaltanteStock): FaltanteDetalle {
    // singleOrNull yields a line only when the shortage comes from exactly one sale line. With
    // none or several, the text falls back to plain quantities with no unit.
    val linea: LineaStockVenta? = f.origenes.singleOrNull()
    // The unit gets a leading space so it can follow a number, for example "6" plus " u" reads "6
    // u". A blank unit adds nothing.
    val unidad = linea?.unidadAbreviatura.orEmpty().let { if (it.isBlank()) "" else " $it" }
    val cantPresentacion = linea?.cantidadPresentacion
    // Presentation wording is used only when a presentation quantity exists and the factor,
    // stripped of trailing zeros, is not "1". A factor stored as 1.0000 therefore still counts as
    // plain units.
    val usaPresentacion = cantPresentacion != null &&
        (linea?.factorConversion?.sinCeros()) != "1"
    val necesita = if (usaPresentacion) {
        // The non-null assertions lean on usaPresentacion, which is true only when linea and
        // cantidadPresentacion are non-null. For example, presentation "Fardo" with presentation
        // quantity 1, and 6 requested base units of unit "u", gives "1 fardo (6 u)".
        val pres = linea!!.presentacionNombre.orEmpty().lowercase()
        "${cantPresentacion!!.sinCeros()} $pres (${f.cantidadSolicitada.sinCeros()}$unidad)"
    } else {
        "${f.cantidadSolicitada.sinCeros()}$unidad"
    }
    // Availability is always written in base units with the same unit suffix, however the request
    // was worded.
    return FaltanteDetalle(
        nombre = f.nombre,
        textoNecesita = necesita,
        textoDisponible = "${f.cantidadDisponible.sinCeros()}$unidad"
    )
}

/**
 * Projects the state onto what the customer-facing display shows; null means no payment data for
 * it. Branches are tried in order, so the split-payment branch wins over whatever metodoPago
 * holds.
 */
private fun PagoUiState.aPagoPantalla(): PagoPantalla? = when {
    // Modo COTIZACIÓN/BORRADOR: sin datos de pago para la pantalla cliente.
    esCotizacion || esBorrador -> null

    // Only split entries with a positive amount are listed, each under its method's enum name. No
    // received cash or change is sent in this mode.
    esMixto -> PagoPantalla(
        pagos = pagos
            .mapNotNull { fila -> fila.monto?.takeIf { it > 0L }?.let { MetodoPagoPantalla(fila.tipo.name, it) } },
    )

    metodoPago == MetodoPago.CONTADO -> {
        // Received cash and change appear only once a positive amount is typed. With nothing
        // received, the display gets just the method and the total.
        val recibido = montoRecibido?.takeIf { it > 0L }
        PagoPantalla(
            montoRecibido = recibido,
            cambio = recibido?.let { cambio },
            pagos = listOf(MetodoPagoPantalla(metodoPago.name, total)),
        )
    }

    // The listed amount is the down payment, not the total, so a 10000 sale with a 3000 abono
    // shows 3000 under ABONADO.
    metodoPago == MetodoPago.ABONADO -> {
        // Venta abonada: se usa montoRecibidoAbono/cambioAbono en lugar de montoRecibido/cambio.
        val recibido = montoRecibidoAbono?.takeIf { it > 0L }
        PagoPantalla(
            montoRecibido = recibido,
            cambio = recibido?.let { cambioAbono },
            pagos = listOf(MetodoPagoPantalla(metodoPago.name, montoAbono ?: 0L)),
        )
    }

    // Card, transfer and credit show only the method with the full total.
    metodoPago != null -> PagoPantalla(
        pagos = listOf(MetodoPagoPantalla(metodoPago.name, total)),
    )

    else -> null
}

/**
 * Most collaborators are nullable. Each feature that uses one (customer search, settings, stock
 * check, printing, sharing, FEL lookup, batch sync, customer display) skips or degrades its work
 * when that collaborator is null, as each method shows.
 */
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
    /**
     * Guards against overlapping print jobs. It is set in imprimir before launching and cleared in
     * imprimirCompleto's finally block, so a failed or cancelled print releases it.
     */
    private var imprimiendo = false

    /**
     * Internal rather than private so that pagoCompartir and guardarArchivo, which receive the
     * view model as a parameter, can read and update it.
     */
    internal val _uiState = MutableStateFlow(PagoUiState())

    val uiState: StateFlow<PagoUiState> = _uiState.asStateFlow()

    /**
     * A one-slot buffer lets tryEmit succeed from non-suspending code while a subscribed collector
     * is still handling the previous event. With no subscriber and no replay, the event is lost.
     */
    internal val _events = MutableSharedFlow<PagoEvent>(extraBufferCapacity = 1)

    /** Eventos de una sola vez para la UI. */
    val events: SharedFlow<PagoEvent> = _events.asSharedFlow()

    /**
     * Two collectors keep the customer display in step. The first publishes each distinct
     * projection. The second republishes the current projection once the total has stayed
     * unchanged for 400 ms, even if that projection was already sent.
     */
    init {
        // Refleja el estado del cobro en la pantalla del cliente, si hay una.
        pantallaCliente?.let { emisor ->
            viewModelScope.launch {
                _uiState
                    .map { it.aPagoPantalla() }
                    .distinctUntilChanged()
                    .collect { emisor.publicarCobro(it) }
            }
            viewModelScope.launch {
                _uiState
                    .map { it.total }
                    .distinctUntilChanged()
                    .debounce(400)
                    .collect { emisor.publicarCobro(_uiState.value.aPagoPantalla()) }
            }
        }
    }

    /**
     * Copied from the sales settings in cargarOpcionesVenta and read there to prefill the cash
     * received with the total.
     */
    private var autorellenarEfectivo = false

    /**
     * Customer list used for local search. It stays empty until cargarPosLista succeeds, so
     * earlier searches return at most the Consumidor Final row.
     */
    private var posLista: List<ClienteAutoCompletarResponse> = emptyList()

    /**
     * Per-uuid sale options remembered in memory when the screen is left unpaid. They outlive
     * limpiar but not the view model, and are removed on every completion path.
     */
    private val opcionesPersistidas = mutableMapOf<String, OpcionesVentaPersistidas>()

    /**
     * Per-uuid customer choice. It is filled by limpiar, cargarOpcionesVenta and a successful FEL
     * credential save, and read back by inicializarPedido. It is removed when the sale finishes or
     * the customer is cleared.
     */
    private val clientesPersistidos = mutableMapOf<String, ClientePersistido>()

    /**
     * Uuid of the sale on screen. It is blank after limpiar, which keeps limpiar from persisting
     * anything for a screen that was never initialised.
     */
    private var ventaUuidSync: String = ""

    /**
     * Origin of the current sale. limpiar resets it to DesdePedidos, an origin procesarPago does
     * not charge, so confirming without a fresh inicializarPedido ends in the no-register error.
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
     * Starts a checkout for one sale by replacing the whole state; nothing from a previous sale
     * survives except what the per-uuid maps hold. inicializado stays false until
     * cargarOpcionesVenta finishes, which keeps puedeConfirmar false meanwhile.
     */
    fun inicializarPedido(
        uuidSync: String,
        total: Double,
        items: List<ItemPedidoUiModel>,
        esCotizacion: Boolean,
        origen: PagoOrigen,
        soloGuardarLocal: Boolean = false
    ) {
        // Uuid and origin are stored before any coroutine starts, because cargarOpcionesVenta,
        // procesarPago and limpiar all read them.
        ventaUuidSync = uuidSync
        pagoOrigen = origen
        // A customer remembered for this uuid is restored as already confirmed. Without one,
        // cargarOpcionesVenta may still restore a customer from the local header.
        val c = clientesPersistidos[uuidSync]
        val claims = sessionManager.userInfo.value
        // FEL capabilities missing from the session claims default to true, so cambiaria invoices
        // and NIT lookup are assumed available.
        val caps = claims?.fel_capacidades
        // Estado inicial del cobro; el cliente se recupera si ya se había elegido para esta venta.
        _uiState.value = PagoUiState(
            total = total.enCentavos(),
            items = items,
            esCotizacion = esCotizacion,
            esBorrador = origen is PagoOrigen.DesdeBorrador && !esCotizacion,
            usaFel = claims?.empresa_usa_fel == true,
            felCambiaria = caps?.facturaCambiaria ?: true,
            felConsultaNit = caps?.consultaNit ?: true,
            felCertificadorNombre = claims?.fel_certificador_nombre ?: "tu certificador",
            clienteId = c?.id,
            clienteNombre = c?.nombre ?: "",
            clienteNit = c?.nit ?: "",
            clienteTipoCliente = c?.tipoCliente ?: "",
            clienteSegmento = c?.segmento,
            clienteConfirmado = c != null,
            esClienteCF = c?.esCF ?: false,
            clienteAliasCF = c?.aliasCF ?: "",
            metodoPago = MetodoPago.CONTADO,
            fecha = LocalDate.now().toString(),
            soloGuardarLocal = soloGuardarLocal,
            desdePedidos = origen is PagoOrigen.DesdePedidos
        )
        // Settings and the customer list load in separate coroutines, so either may finish first.
        // cargarPosLista re-runs any pending search when it lands.
        viewModelScope.launch {
            cargarOpcionesVenta(uuidSync, c)
        }
        viewModelScope.launch {
            cargarPosLista()
        }
    }

    private companion object {
        /**
         * Logger used for every warning and failure this view model records.
         */
        val log: Logger = Logger.getLogger("PagoVM")

        @Deprecated("Obsoleto")
        const val ESPERA_CORRELATIVO_MS = 30000L
    }

    // Falls back to the default configuration when there is no repository, no result or an error.
    internal suspend fun obtenerConfiguracion(): ConfiguracionVentas =
        try { configuracionVentasRepository?.obtener() ?: ConfiguracionVentas() } catch (e: CancellationException) { throw e } catch (_: Exception) { ConfiguracionVentas() }

    /**
     * Loads the customer list for local search. Without a customer repository it returns before
     * touching any flag, so posListaOffline stays false.
     */
    private suspend fun cargarPosLista() {
        val repo = clienteRepository ?: return
        _uiState.update { it.copy(posListaCargando = true) }
        try {
            posLista = repo.cargarPosLista()
            // Success clears the offline flag, which lifts the ABONADO and CREDITO restriction
            // that metodosRestringidos derives from it.
            _uiState.update { it.copy(posListaCargando = false, posListaOffline = false) }
            // Text typed while the list was loading is matched again against the new list.
            val busqueda = _uiState.value.clienteBusqueda
            // Re-apply a pending search against the freshly loaded list.
            if (busqueda.isNotBlank()) setBusquedaCliente(busqueda)
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            log.warning("cargarPosLista() ${e.message}")
            // Failure marks the list offline. metodosRestringidos then blocks ABONADO and CREDITO,
            // and motivoCreditoBloqueado explains why, until a later refresh succeeds.
            _uiState.update { it.copy(posListaCargando = false, posListaOffline = true) }
        }
    }

    /**
     * Reloads the customer list on demand; a successful load clears posListaOffline.
     */
    fun refrescarLista() {
        viewModelScope.launch { cargarPosLista() }
    }

    /**
     * Filters the in-memory customer list as the user types; no network call is made here.
     */
    fun setBusquedaCliente(q: String) {
        _uiState.update { it.copy(clienteBusqueda = q) }
        // Blank input only clears the suggestions.
        if (q.isBlank()) {
            _uiState.update { it.copy(sugerencias = emptyList()) }
            return
        }
        // Only the letters count, so "C.F." or "c f" also look up the consumidor final
        val buscaCF = q.filter { it.isLetter() }.equals("CF", ignoreCase = true)
        // A CF query becomes the single token "cf". That token still matches customers whose
        // fields contain those letters, and the Consumidor Final row is added as well.
        val tokens = if (buscaCF) {
            listOf("cf")
        } else {
            // Other queries split on whitespace into lower-case tokens that must all match. For
            // example, "juan 555" needs both "juan" and "555" somewhere among name, business, NIT,
            // phone or segment. At most 30 customers are kept.
            q.trim().lowercase().split(Regex("\\s+")).filter { it.isNotBlank() }
        }
        // A customer matches when every token appears in one of its searchable fields
        val resultados = posLista.filter { c ->
            tokens.all { token ->
                c.nombreCompleto.lowercase().contains(token) ||
                    c.nombreNegocio?.lowercase()?.contains(token) == true ||
                    c.nit?.lowercase()?.contains(token) == true ||
                    c.telefono?.contains(token) == true ||
                    c.nombreSegmentoUbicacion?.lowercase()?.contains(token) == true
            }
        }.take(30)
        // The synthetic Consumidor Final row uses id 0 and type CONTADO and is placed first.
        // Selecting it goes through seleccionarCF instead of loading a customer.
        val filaCF = if (buscaCF) {
            listOf(
                ClienteSugerenciaUiModel(
                    id = 0L,
                    nombreCompleto = "Consumidor Final",
                    nombreNegocio = null,
                    nit = "CF",
                    tipoCliente = "CONTADO",
                    esConsumidorFinal = true
                )
            )
        } else {
            emptyList()
        }
        _uiState.update { state ->
            state.copy(
                sugerencias = filaCF + resultados.map { r ->
                    ClienteSugerenciaUiModel(
                        id = r.id,
                        nombreCompleto = r.nombreCompleto,
                        nombreNegocio = r.nombreNegocio,
                        nit = r.nit,
                        tipoCliente = r.tipoCliente ?: "",
                        telefono = r.telefono,
                        correo = r.correo,
                        segmento = r.nombreSegmentoUbicacion
                    )
                }
            )
        }
    }

    /**
     * Applies a suggestion as the confirmed receptor. The Consumidor Final row is handed to
     * seleccionarCF. A real customer replaces every receptor field and drops the previous credit
     * info.
     */
    fun seleccionarClienteDesdeAutocompletar(sugerencia: ClienteSugerenciaUiModel) {
        if (sugerencia.esConsumidorFinal) {
            seleccionarCF()
            return
        }
        // A customer typed CONTADO is blocked from credit at once, without asking the server.
        val sinCredito = sugerencia.tipoCliente == "CONTADO"
        _uiState.update {
            it.copy(
                clienteId = sugerencia.id,
                clienteBusqueda = "",
                clienteNombre = sugerencia.nombreCompleto,
                clienteNit = sugerencia.nit ?: "",
                clienteTipoCliente = sugerencia.tipoCliente,
                clienteSegmento = sugerencia.segmento,
                clienteTelefono = sugerencia.telefono ?: "",
                clienteCorreo = sugerencia.correo ?: "",
                clienteConfirmado = true,
                esClienteCF = false,
                esBuscandoClientes = false,
                sugerencias = emptyList(),
                clienteInfoPago = null,
                creditoBloqueado = sinCredito
            )
        }
        // Credit data is fetched only when a non-cash method is already chosen and the customer is
        // not CONTADO. With CONTADO selected, nothing is fetched here.
        val metodo = _uiState.value.metodoPago
        if (!sinCredito && metodo != null && metodo != MetodoPago.CONTADO) {
            cargarInfoPagoCliente(sugerencia.id)
        }
    }

    /**
     * Restrictions are evaluated on the state that already carries the new type, so a method the
     * new type forbids becomes null. For example, switching to FACTURA_CONTABLE with a certifier
     * lacking cambiaria while CREDITO is selected leaves no method, and puedeConfirmar stays false
     * until another is picked.
     */
    fun setTipoDocumento(tipo: TipoDocumento) {
        _uiState.update { st ->
            val conNuevoTipo = st.copy(tipoDocumento = tipo, error = null)
            // A payment method the new document type does not allow is cleared
            conNuevoTipo.copy(
                metodoPago = if (conNuevoTipo.metodosRestringidos.contains(st.metodoPago)) null else st.metodoPago
            )
        }
    }

    /**
     * Only shows a warning; the state does not change.
     */
    fun fcBloqueadoPorGuardarLocal() {
        uiMessageBus?.emit(
            OverlayMessages.advertencia(
                "Factura Contable",
                "Factura Contable no está disponible en modo Guardar en local"
            )
        )
    }

    /**
     * Resolves the search text as a NIT, first against the backend customer catalogue and then
     * through FEL. A second call while one is loading is ignored.
     */
    fun buscarClientePorNit() {
        val nit = _uiState.value.clienteBusqueda.trim()
        if (nit.isBlank() || _uiState.value.cargandoNit) return
        // Sin consulta de NIT habilitada no se busca ni se prepara el alta rapida.
        if (!_uiState.value.felConsultaNit) {
            // With NIT lookup off in the FEL capabilities, the call returns without any message.
            return
        }
        viewModelScope.launch {
            // cargandoNit is set inside the coroutine, so every exit below has to clear it again.
            _uiState.update {
                it.copy(
                    cargandoNit = true,
                    errorNit = null,
                )
            }
            // 1) Buscar primero en el catalogo local del backend.
            val local = runCatching { clienteRepository?.buscarPorNit(nit) }.getOrNull()
            // A customer already registered is applied directly. A failed catalogue lookup counts
            // as not found and falls through to FEL.
            if (local != null) {
                aplicarClienteResuelto(local, nit)
                return@launch
            }
            // 2) No esta en backend -> consultar SAT FEL.
            val fel = felRepository
            // Without a FEL repository, the lookup ends with a generic error.
            if (fel == null) {
                _uiState.update {
                    it.copy(
                        cargandoNit = false,
                        errorNit = "No se pudo consultar el NIT",
                    )
                }
                return@launch
            }
            val r = try {
                fel.consultarNit(nit)
            } catch (e: CancellationException) {
                // Cancellation clears the loading flag before rethrowing, so the loading state
                // does not stick.
                _uiState.update { it.copy(cargandoNit = false) }
                throw e
            } catch (e: BackendException) {
                // A backend error shows the server message, or the generic one when that message
                // is blank.
                _uiState.update {
                    it.copy(
                        cargandoNit = false,
                        errorNit = e.mensaje.ifBlank { "No se pudo consultar el NIT" },
                    )
                }
                return@launch
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        cargandoNit = false,
                        errorNit = "No se pudo consultar el NIT",
                    )
                }
                return@launch
            }
            val nombreFel = r.nombre
            // A NIT found with a name opens the quick-create form. The form is prefilled with the
            // FEL name and with the returned NIT, or the typed one when that is blank, and
            // clienteId is left null.
            if (r.encontrado && !nombreFel.isNullOrBlank()) {
                _uiState.update {
                    it.copy(
                        clienteId = null,
                        clienteNombre = "",
                        // Quick-create editable: prellena el nombre con lo que devolvio
                        // el SAT pero el usuario puede editarlo antes del pago.
                        clienteNuevoNombre = nombreFel,
                        clienteNuevoTelefonoNit = r.nit.ifBlank { nit },
                        clienteNuevoTelefono = "",
                        clienteNuevoCorreo = "",
                        clienteNuevoDireccion = "",
                        clienteBusquedaMostrarForm = true,
                        clienteNuevoDesdeFel = true,
                        clienteSeleccionadoEncontrado = false,
                        sugerencias = emptyList(),
                        clienteInfoPago = null,
                        cargandoNit = false,
                        errorNit = null,
                    )
                }
                return@launch
            }
            // SAT respondio mensaje logico (NIT no encontrado)
            val mensaje = r.mensaje ?: "NIT no encontrado"
            // A NIT found without a name, or not found at all, shows FEL's message, defaulting to
            // "NIT no encontrado".
            _uiState.update {
                it.copy(
                    cargandoNit = false,
                    errorNit = mensaje,
                )
            }
        }
    }

    // ── Selección de cliente ──────────────────────────────────────

    private fun aplicarClienteResuelto(cliente: ClienteResumenResponse, nitFallback: String) {
        // Makes a catalogue customer the confirmed receptor. A missing NIT in the record falls
        // back to the NIT that was searched.
        _uiState.update { st -> st.copy(
            clienteId = cliente.id,
            modoOperacion = "",
            clienteNombre = cliente.nombreCompleto ?: "",
            clienteNit = cliente.nit ?: nitFallback,
            clienteTipoCliente = cliente.tipoCliente,
            clienteTelefono = cliente.telefono ?: "",
            clienteConfirmado = true,
            mostrarRegistroCliente = false,
            esClienteCF = false,
            datosFiscalRequeridos = emptyList(),
            // La info de crédito del cliente anterior ya no aplica.
            clienteInfoPago = null,
            cargandoNit = false,
            errorNit = null,
        ) }
        val metodo = _uiState.value.metodoPago
        // As in seleccionarClienteDesdeAutocompletar, credit info is fetched only for a non-cash
        // method.
        if (metodo != null && metodo != MetodoPago.CONTADO) cargarInfoPagoCliente(cliente.id)
    }

    /**
     * Sets the Consumidor Final receptor. esClienteCF and type CONTADO keep clientePuedeCredito
     * false, and for a Factura Contable the checklist says Consumidor Final cannot go to credit.
     * The CF alias is left as it was.
     */
    fun seleccionarCF() {
        _uiState.update { st -> st.copy(
            clienteId = null,
            modoOperacion = "",
            clienteNombre = "Consumidor Final",
            clienteNit = "CF",
            clienteTipoCliente = "CONTADO",
            error = null,
            clienteTelefono = "",
            clienteCorreo = "",
            clienteConfirmado = true,
            mostrarRegistroCliente = false,
            esClienteCF = true,
            datosFiscalRequeridos = emptyList(),
            clienteInfoPago = null,
            creditoBloqueado = false,
            errorNit = null,
        ) }
    }

    /**
     * Removes this sale's receptor from memory, from the local order (in the background, errors
     * ignored) and from the screen. faltaElegirReceptor then becomes true unless CF is
     * auto-selected.
     */
    fun limpiarCliente() {
        // Clear persisted cliente
        clientesPersistidos.remove(ventaUuidSync)
        // The uuid is captured before launching, so the background clear targets this sale even if
        // limpiar blanks ventaUuidSync meanwhile.
        val uuid = ventaUuidSync
        viewModelScope.launch {
            runCatching { ventaLocalRepository.limpiarClientePedido(uuid) }
        }
        _uiState.update { st ->
            st.copy(
            nitBusqueda = "",
            errorNit = null,
            clienteId = null,
            clienteNombre = "",
            clienteNit = "",
            clienteTipoCliente = "",
            modoOperacion = "",
            clienteTelefono = "",
            clienteCorreo = "",
            datosFiscalRequeridos = emptyList(),
            error = null,
            clienteConfirmado = false,
            mostrarRegistroCliente = false,
            esClienteCF = false,
            clienteInfoPago = null,
            cargandoClienteInfo = false,
            creditoBloqueado = false,
        ) }
    }

    // ── Cambio de método de pago ──────────────────────────────────

    fun setMetodoPago(m: MetodoPago) {
        // Switching method resets the confirmation flags and the inputs of the new method, so
        // stale card, transfer or down-payment data is not reused. montoRecibidoAbono is kept.
        _uiState.update { st ->
            val base = st.copy(
                metodoPago = m,
                pagoConfirmado = false,
                pagosRegistrados = emptyList(),
            )
            when (m) {
                MetodoPago.TARJETA       -> base.copy(
                    ultimos4        = "",
                    autorizacion    = "",
                )
                MetodoPago.TRANSFERENCIA -> base.copy(
                    referencia = "",
                )
                // For ABONADO, only the amount and due date are cleared.
                MetodoPago.ABONADO       -> base.copy(
                    montoAbono = null,
                    abonoFecha = "",
                )
                MetodoPago.CONTADO, MetodoPago.CREDITO -> base
            }
        }
        // Post-cambio: con el nuevo metodoPago en estado, re-evalúa si procede
        // verificar o limpiar los datos de crédito del cliente confirmado.
        val st = _uiState.value
        // After the switch, CONTADO drops credit info, and a CONTADO-typed customer stays blocked
        // without a server call. Otherwise a confirmed non-CF customer has credit info reloaded,
        // while CF or no customer leaves it untouched.
        if (m == MetodoPago.CONTADO) {
            _uiState.update { s -> s.copy(
                clienteInfoPago = null,
                creditoBloqueado = false,
            ) }
        } else if (st.clienteSinCredito) {
            // Cliente ya cargado SIN línea: se mantiene sin crédito en el nuevo método.
            _uiState.update { s -> s.copy(
                // evita repintar el badge con datos viejos
                clienteInfoPago = null,
                creditoBloqueado = true,
            ) }
        } else if (st.clienteConfirmado && !st.esClienteCF) {
            st.clienteId?.let { cargarInfoPagoCliente(it) }
        }
    }

    /**
     * Consulta `pagoSelector(clienteId)` (límite + saldo) y lo guarda en estado.
     * Best-effort: si falla se loguea y solo termina la carga.
     */
    private fun cargarInfoPagoCliente(clienteId: Long) {
        // Fetches a customer's credit limit and balances into clienteInfoPago, which feeds the
        // commercial rows of requisitosCredito. Without a repository those rows stay unevaluated.
        val repo = clienteRepository ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(cargandoClienteInfo = true) }
            try {
                // The response is dropped if another customer was chosen while the request was in
                // flight, so an old answer cannot overwrite the current customer.
                val info = repo.pagoSelector(clienteId)
                // Ignorar resultado si el cliente ya cambió mientras volaba la request.
                if (_uiState.value.clienteId != clienteId) return@launch
                // Only the adjustment type BLOQUEO counts as an administrative block.
                val bloqueado = info.tipoAjusteCredito == "BLOQUEO"
                // Server amounts become centavos, so a limit of 1500.00 is stored as 150000.
                val limite = info.limiteCredito.centavos()
                // Crédito permitido y sin bloqueo pero sin cupo: nada que otorgar →
                // el crédito queda inutilizable y se comporta como "sin línea".
                val sinLinea = info.permiteCredito && !bloqueado && limite <= 0L
                // creditoBloqueado ends up true unless credit is allowed, not blocked, and has a
                // positive limit. For example, permiteCredito true with limit 0 gives sinLinea
                // true and blocked credit.
                _uiState.update { it.copy(
                    clienteInfoPago = ClienteInfoPagoUiModel(
                        limite,
                        info.saldoPendiente.centavos(),
                        info.saldoDisponible.centavos(),
                        info.permiteCredito,
                        bloqueado,
                        sinLinea,
                        info.observacion,
                    ),
                    cargandoClienteInfo = false,
                    creditoBloqueado = !(!bloqueado && info.permiteCredito && !sinLinea),
                ) }
            } catch (e: CancellationException) {
                throw e // nunca tragarse cancelación de coroutine
            } catch (e: Exception) {
                // On failure clienteInfoPago stays null, so the authorisation row stays
                // unevaluated and creditoPrecalificado stays false. CREDITO and ABONADO cannot be
                // confirmed until a reload succeeds.
                log.warning("pagoSelector() ${e.message}")
                // Error: solo termina la carga.
                _uiState.update { it.copy(
                    cargandoClienteInfo = false,
                ) }
            }
        }
    }

    // Solo se guardan dígitos, y como máximo los últimos 4 de la tarjeta.
    fun setUltimos4(v: String) {
        // For example, "12-34 56" is stored as "1234".
        _uiState.update { it.copy(ultimos4 = v.filter { c -> c.isDigit() }.take(4)) }
    }

    fun setAutorizacion(v: String) {
        _uiState.update { it.copy(autorizacion = v) }
    }

    fun setReferencia(v: String) {
        _uiState.update { it.copy(referencia = v) }
    }

    fun setTransferenciaFecha(v: String) {
        _uiState.update { it.copy(transferenciaFecha = v) }
    }

    fun setCotizacionVencimiento(v: String) {
        _uiState.update { it.copy(cotizacionVencimiento = v) }
    }

    fun setNombreReferencia(v: String) {
        _uiState.update { it.copy(nombreReferencia = v) }
    }

    fun limpiarError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Entry point of the confirm action. It re-checks puedeConfirmar on the current state, so a
     * stale click does nothing, and then picks the path.
     */
    fun procesarPago() {
        val st = _uiState.value
        if (!st.puedeConfirmar) return

        // Receptor FEL nuevo con NIT: se crea primero y luego se cobra.
        if (st.crearClienteFel && st.clienteId == null && !st.esClienteCF &&
            st.clienteNit.isNotBlank() && !st.esCotizacion
        ) {
            // The new FEL receptor is created first. That path sets clienteId and calls back into
            // procesarPago, so this branch is not taken a second time.
            crearReceptorFelYCobrar()
            return
        }

        when {
            // Quotations are handled first, whatever the origin.
            st.esCotizacion -> generarCotizacion()
            pagoOrigen is PagoOrigen.DesdeBorrador -> registrarBorrador()
            pagoOrigen is PagoOrigen.DesdeCaja -> confirmarConBackend()
            else -> {
                // DesdePedidos has no charge path here, so the user is told to open a register
                // shift or save locally.
                log.severe("procesarPago() sin origen soportado uuid=$ventaUuidSync origen=$pagoOrigen")
                _uiState.update {
                    it.copy(
                        error = "No hay turno de caja abierto para cobrar esta venta. Usa Guardar en local, o abre turno para cobrarla.",
                    )
                }
            }
        }
    }

    /**
     * Drafts go through two passes. The first validates stock and, if lines are short, only lists
     * them. A second confirm while the list is showing creates the draft anyway, without
     * re-validating.
     */
    private fun registrarBorrador() {
        val snapshot = _uiState.value
        if (snapshot.procesando || snapshot.validandoStock) return

        // Si ya hay faltantes listados, se crea el borrador sin volver a validar
        if (snapshot.stockFaltantes.isNotEmpty()) {
            _uiState.update { it.copy(procesando = true, error = null) }
            viewModelScope.launch { crearBorradorEnNube() }
            return
        }

        // Primera pasada: validar stock antes de crear el borrador en la nube
        _uiState.update { it.copy(validandoStock = true, error = null) }
        viewModelScope.launch {
            val faltantes = validarStock(snapshot.items)
            if (faltantes.isNullOrEmpty()) {
                // Stock is fine, so procesando takes over from validandoStock for the remote call.
                _uiState.update { it.copy(validandoStock = false, procesando = true) }
                crearBorradorEnNube()
            } else {
                _uiState.update {
                    it.copy(
                        validandoStock = false,
                        stockFaltantes = faltantes.map { f -> redactarFaltante(f) },
                    )
                }
            }
        }
    }

    /**
     * Previsualiza qué items van a rechazar la venta por stock. Lee del
     * catálogo local si cada producto controla stock y delega el cálculo a
     * [ValidadorStockVenta]. No modifica estado.
     *
     * Devuelve lista vacía si el validador no está disponible.
     */
    private suspend fun validarStock(items: List<ItemPedidoUiModel>): List<FaltanteStock> {
        val validador = validadorStockVenta ?: return emptyList()
        val lineas = items.toLineasVentaRequest()
        // controlaStock por producto.
        // Fail-safe: si el catálogo local no resuelve el producto o falla, se
        // asume controla=true → el producto se valida (nunca se salta un
        // control real por un dato ausente).
        val controlPorProducto = lineas
            .map { it.productoId }
            .distinct()
            .associateWith { productoId ->
                runCatching { catalogo.obtenerProductoConPresentaciones(productoId)?.producto?.controlaStock }
                    .getOrNull() ?: true
            }
        // Each sale line becomes a stock line. A product missing from the map is again treated as
        // stock-controlled.
        val stockLineas = lineas.map { l ->
            LineaStockVenta(
                productoId = l.productoId,
                cantidadBase = l.cantidad,
                nombre = l.nombreProducto,
                controlaStock = controlPorProducto[l.productoId] ?: true,
                factorConversion = l.factorConversion,
                presentacionNombre = l.presentacionNombre,
                unidadAbreviatura = l.unidadMedidaAbreviatura,
                cantidadPresentacion = l.cantidadPresentacion,
            )
        }
        return validador.validar(stockLineas).orEmpty()
    }

    /**
     * Redacta un [FaltanteStock] a un [FaltanteDetalle].
     */
    private fun redactarFaltante(f: FaltanteStock): FaltanteDetalle = faltanteDetalleDe(f)

    /**
     * Creates the draft on the server from the current state and the register id in the local
     * header, then deletes the local order and the per-uuid memory. A missing header raises an
     * error that ends in fallo.
     */
    private suspend fun crearBorradorEnNube() {
        val st   = _uiState.value
        val uuid = ventaUuidSync

        try {
            val encabezado = ventaLocalRepository.obtenerEncabezado(uuid) ?: error("Venta no encontrada en la base local: $uuid")
            val request = CrearVentaRequest(
                uuid                 = uuid,
                tipoVenta            = st.tipoVenta,
                modalidadPago        = st.metodoPago.toModalidadPago(),
                vendedorId           = null,
                clienteId            = st.clienteId,
                cajaId               = encabezado.cajaId,
                clienteAliasCF       = st.clienteAliasCF?.takeIf { it.isNotBlank() },
                nombreReceptor       = if (st.tipoVenta == TipoVenta.CON_PREP_Y_ENTREGA)
                    st.direccionEntrega?.takeIf { it.isNotBlank() } else null,
                pagos                = buildPagosSugeridos(st),
                observacion          = st.observacion?.takeIf { it.isNotBlank() },
                comentario           = st.comentario?.takeIf { it.isNotBlank() },
                fechaVencimiento     = st.toFechaVencimiento(),
                lineas               = st.items.toLineasVentaRequest(),
                surtidosSucursal     = st.items.toSurtidosRequest().takeIf { it.isNotEmpty() },
            )
            // A fresh idempotency key is drawn on every attempt, so retrying after an error sends
            // a new key rather than the previous one.
            val idempotencyKey = UUID.randomUUID().toString()
            val ventaRemota = ventaRemoteRepository.crearVenta(idempotencyKey, request)
            // The local order is deleted only after the server accepted the draft; any earlier
            // failure leaves it in place.
            ventaLocalRepository.eliminarPedido(uuid)
            clientesPersistidos.remove(uuid)
            opcionesPersistidas.remove(uuid)
            log.info("crearBorradorEnNube() OK remoteId=${ventaRemota.id}")
            // Items are emptied and resultado is filled. The number shown is the document number,
            // or "Pedido #" plus the internal number when there is none.
            _uiState.update { it.copy(
                procesando    = false,
                items         = emptyList(),
                error         = null,
                resultado = ResultadoPago(
                    metodoPago       = it.metodoPago ?: MetodoPago.CONTADO,
                    cliente  = it.clienteEfectivo,
                    total            = it.total,
                    uuidSync          = uuid,
                    numeroVenta  = ventaRemota.numeroDocumento ?: "Pedido #${ventaRemota.numeroInterno}",
                ),
            ) }
            // Drafts emit PedidoRegistrado rather than VentaConfirmada.
            _events.tryEmit(PagoEvent.PedidoRegistrado)
        } catch (e: CancellationException) {
            _uiState.update { it.copy(procesando = false) }
            throw e
        } catch (e: BackendException) {
            log.warning("crearBorradorEnNube() uuid=$uuid status=${e.statusCode} codigo=${e.codigo}")
            // A plan-limit error shows the upgrade dialog with a short message; other backend
            // errors show the server message.
            val mensaje = if (e.codigo == "PLAN_LIMIT_EXCEEDED") "Actualiza tu plan" else e.mensaje
            if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
            fallo("Error al registrar pedido: $mensaje")
        } catch (e: Exception) {
            log.severe("crearBorradorEnNube() uuid=$uuid ${e.message}")
            fallo("Error al registrar pedido: ${e.message}")
        }
    }

    // ── FEL Pipeline ─────────────────────────────────────────────────────────

    private fun crearReceptorFelYCobrar() {
        // Creates the FEL receptor for a NIT that has no customer yet, optionally saves FEL
        // credentials, and then resumes procesarPago with the new customer. Nothing happens
        // without a customer repository or while a charge is already running.
        val st   = _uiState.value
        val repo = clienteRepository ?: return
        if (st.procesando) return
        _uiState.update { it.copy(procesando = true, error = null, receptorListo = false) }
        viewModelScope.launch {
            // The receptor is created off the main thread from the whole state snapshot taken
            // above.
            val resultado = withContext(Dispatchers.IO) { repo.createReceptor(st) }
            // consumerId carries the NIT used for issuing. When it is null, the flow ends with the
            // returned message or a default.
            val nitParaEmision = resultado.consumerId ?: return@launch fallo(resultado.exceptionMessage ?: "No se pudo crear el consumidor para facturación")
            // The result carries only the NIT, so the new client's id is read back by it.
            val clienteCreadoId = runCatching { withContext(Dispatchers.IO) { repo.buscarPorNit(nitParaEmision).id } }.getOrNull()
                ?: return@launch fallo("No se pudo leer el cliente creado para facturación")

            // SIN_GUARDAR in fiscalUsuario is a marker that skips saving credentials.
            val esSinGuardar      = st.fiscalUsuario == "SIN_GUARDAR"
            val tieneCredenciales = !st.fiscalUsuario.isNullOrBlank() && !st.fiscalPassword.isNullOrBlank()
            // Credentials are persisted only when not marked SIN_GUARDAR and both user and password
            // are non-blank. Otherwise the charge goes on at once with the new client.
            if (!esSinGuardar && tieneCredenciales) {
                _uiState.update { it.copy(persistiendoFiscal = true, errorFEL = null, excepcionFiscal = null) }

                try {
                    // The local header supplies fechaCreacion as the fallback timestamp for the
                    // fiscal identifiers. A missing header jumps to the catch below.
                    val encabezado = ventaLocalRepository.obtenerEncabezado(ventaUuidSync) ?: error("Venta no encontrada")
                    repo.updateIdentificadoresFiscales(clienteId = clienteCreadoId, nit = st.fiscalUsuario, alias = st.clienteAliasCF, fallbackTimestamp = encabezado.fechaVenta)
                    val certResultado = withContext(Dispatchers.IO) { repo.createOrUpdateCredencialesFEL(clienteId = clienteCreadoId, nit = st.fiscalUsuario, passwordPlain = st.fiscalPassword) }
                    // On success, the new customer is remembered for this uuid as a CONTADO
                    // receptor.
                    if (certResultado is NetworkResult.Success) {
                        clientesPersistidos[ventaUuidSync] = ClientePersistido(
                            clienteId   = clienteCreadoId,
                            nombre      = st.clienteAliasCF ?: st.fiscalUsuario ?: "",
                            nitFiscal   = st.fiscalUsuario,
                            efectivo    = 0L,
                            tieneFiscal = true,
                        )
                    }
                    // Failure stops before charging but records the new clienteId and turns off
                    // crearClienteFel, so confirming again goes straight to the charge without
                    // creating another receptor.
                    if (certResultado !is NetworkResult.Success) {
                        _uiState.update { it.copy(persistiendoFiscal = false, procesando = false, clienteId = clienteCreadoId, crearClienteFel = false, errorFEL = "No se pudieron guardar las credenciales FEL. Continuar sin guardar?") }
                        return@launch
                    }
                    _uiState.update { it.copy(persistiendoFiscal = false, errorFEL = null, receptorDreamsId = nitParaEmision) }
                    // Success resumes the charge through confirmarSiVentaExiste.
                    confirmarSiVentaExiste(clienteCreadoId)
                } catch (e: Exception) {
                    // Only the exception path also keeps the client id as pendingClienteId alongside
                    // the prompt.
                    _uiState.update { it.copy(persistiendoFiscal = false, procesando = false, clienteId = clienteCreadoId, crearClienteFel = false, excepcionFiscal = e.message, errorFEL = "Error al guardar credenciales FEL. Continuar sin guardar?", pendingClienteId = clienteCreadoId) }
                }
            } else {
                // With no credentials to save, the charge resumes right away with the new
                // customer.
                _uiState.update { it.copy(receptorDreamsId = nitParaEmision, errorFEL = null, receptorListo = true) }
                confirmarSiVentaExiste(clienteCreadoId)
            }
        }
    }

    /**
     * Confirma la venta con el backend: valida el stock, cobra la venta en una sola llamada
     * y, si el cobro se registra, finaliza el cobro localmente.
     */
    private fun confirmarConBackend() {
        // The request, payments and received cash are all built from this snapshot, not from later
        // state.
        val st = _uiState.value
        if (st.procesando || st.validandoStock) return

        // A null apertura means the origin is not DesdeCaja; the call then returns without
        // touching state.
        val aperturaVigente = getAperturaVigente() ?: return

        // Setting procesando and validandoStock together blocks a second confirm, and any earlier
        // offline prompt is hidden.
        _uiState.update {
            it.copy(
                procesando = true,
                validandoStock = true,
                fallbackOfflineMotivo = null,
                mostrarFallbackOffline = false
            )
        }

        // Payments and received cash are derived before the coroutine starts, so edits made while
        // charging do not change what is sent or stored.
        val pagosLocal = buildPagosLocal(st)
        val montoRecibido = montoRecibidoDe(st)
        val uuid = ventaUuidSync
        viewModelScope.launch {
            try {
                // Validación al confirmar: si falta stock, la venta no se cierra y se muestran los faltantes.
                val faltantes = validarStock(st.items)
                // Shortages stop the charge and list the short lines. Unlike drafts, confirming
                // again re-validates.
                if (faltantes.isNotEmpty()) {
                    _uiState.update { s ->
                        s.copy(
                            procesando = false,
                            validandoStock = false,
                            stockFaltantes = faltantes.map { f -> redactarFaltante(f) }
                        )
                    }
                    return@launch
                }
                // Stock is fine, so the validating flag is cleared while procesando stays on for
                // the remote call.
                _uiState.update { it.copy(validandoStock = false, stockFaltantes = emptyList()) }

                val encabezado = ventaLocalRepository.obtenerEncabezado(uuid)
                    ?: error("Venta no encontrada en la base local: $uuid")

                // A Factura Contable asks the server to issue FEL and passes the receptor email,
                // trimmed, or null when blank.
                val esFactura = st.tipoDocumento == TipoDocumento.FACTURA_CONTABLE
                val request = CobrarVentaRequest(
                    venta = CrearVentaRequest(
                        uuid,
                        st.tipoVenta,
                        st.metodoPago.toModalidadPago(),
                        null,
                        clienteId = st.clienteId,
                        caja = encabezado.cajaId,
                        clienteAliasCf = st.clienteAliasCF?.takeIf { it.isNotBlank() },
                        direccionEntrega = st.direccionEntrega?.takeIf {
                            // The delivery address is sent only for prepared-and-delivered sales,
                            // and only when it is not blank.
                            st.tipoVenta == TipoVenta.CON_PREP_Y_ENTREGA && it.isNotBlank()
                        },
                        notas = st.observacion?.takeIf { it.isNotBlank() },
                        comentario = st.comentario?.takeIf { it.isNotBlank() },
                        fechaVencimiento = st.toFechaVencimiento(),
                        items = st.items.toLineasVentaRequest(),
                        surtidos = st.items.toSurtidosRequest().takeIf { it.isNotEmpty() }
                    ),
                    confirmacionPago = ConfirmarVentaRequest(
                        aperturaCajaId = aperturaVigente,
                        pagos = buildPagosRemote(st, pagosLocal).takeIf { it.isNotEmpty() },
                        emitirFel = esFactura,
                        // null salvo factura contable.
                        felReceptorEmail = if (esFactura) st.clienteCorreo?.trim()?.takeIf { it.isNotBlank() }
                        else null
                    )
                )
                // Each attempt uses a fresh idempotency key.
                val detalle = ventaRemoteRepository.cobrarVenta(UUID.randomUUID().toString(), request)

                log.info("confirmarConBackend() cobrada id=${detalle.id} apertura=$aperturaVigente fel=${detalle.fel?.estado}")
                // Local confirmation happens only after the server has charged the sale.
                finalizarCobro(detalle, aperturaVigente, pagosLocal, montoRecibido)
            } catch (e: CancellationException) {
                _uiState.update { it.copy(procesando = false, validandoStock = false) }
                throw e
            } catch (e: BackendException) {
                log.warning("confirmarConBackend() uuid=$uuid status=${e.statusCode} codigo=${e.codigo}")
                when {
                    // Status code 0 is treated as no connection. Instead of an error, the offline
                    // fallback prompt with its reason is shown, and no overlay message is emitted.
                    e.statusCode == 0 -> _uiState.update {
                        it.copy(
                            procesando = false,
                            validandoStock = false,
                            // Sin red en el cobro se ofrece el fallback offline en lugar de un error.
                            fallbackOfflineMotivo = "Sin conexión con el servidor. La venta no se cobró en línea.",
                            mostrarFallbackOffline = true
                        )
                    }

                    else -> {
                        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                            mostrarDialogError(e)
                        }
                        // A 409 shows the server text as it is. Other codes are prefixed with
                        // "Error al registrar venta:".
                        val msgTerminal = if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                            "Actualiza tu plan"
                        } else if (e.statusCode == 409) {
                            e.mensaje
                        } else {
                            "Error al registrar venta: ${e.mensaje}"
                        }
                        fallo(msgTerminal)
                    }
                }
            } catch (e: Exception) {
                log.severe("confirmarConBackend() uuid=$uuid ${e.message}")
                fallo("Error al registrar venta: ${e.message}")
            }
        }
    }

    /**
     * Completes a charged sale on the device, in this order: confirm the local sale with customer
     * and payments, store the server ids and numbers, drop the per-uuid memory, publish resultado,
     * emit VentaConfirmada, notify the customer display, and maybe open the drawer.
     */
    private suspend fun finalizarCobro(
        detalle: VentaDetalleResponse, aperturaId: Long,
        pagos: List<PagoLocal>,
        montoRecibido: Long,
    ) {
        // The state is re-read here, after the remote call, and this snapshot fills the local
        // records and the summary.
        val st = _uiState.value
        val uuid = ventaUuidSync

        // 1. Persistir localmente.
        ventaLocalRepository.confirmarVentaLocal(
            ventaUuid    = uuid,
            idCliente    = st.clienteId,
            clienteEfectivoNombre = st.clienteEfectivo.nombre,
            clienteAlias = st.clienteAliasCF.ifBlank { null },
            clienteNit   = st.clienteNit.ifBlank { null },
            clienteNombre = st.clienteNombre.ifBlank { null },
            clienteSegmento = st.clienteSegmento?.uppercase(Locale.ROOT),
            pagos        = pagos,
            aperturaId   = aperturaId,
        )
        // 2. Hidratar del server.
        ventaLocalRepository.guardarDatosServidor(
            ventaUuid       = uuid,
            ventaVentaId    = detalle.id,
            numeroInterno   = detalle.numeroInterno,
            numeroDocumento = detalle.numeroDocumento,
            estadoVenta     = detalle.estadoVenta,
        )

        // Limpiar estado per-venta persistido en memoria.
        clientesPersistidos.remove(uuid)
        opcionesPersistidas.remove(uuid)


        // 3. Emitir UI state
        val (extraLabel, extraValor) = extraInfo(st, montoRecibido)

        // Without a document number, the internal number is zero-padded to six digits, so 42
        // becomes "000042".
        _uiState.update {
            val resultado = ResultadoPago(
                metodoPago = it.metodoPago ?: MetodoPago.CONTADO,
                cliente = it.clienteEfectivo,
                total = it.total,
                uuidSync = uuid,
                numeroVenta = detalle.numeroDocumento
                    ?: "%06d".format(detalle.numeroInterno),
                tipoDocumento = it.tipoDocumento,
                montoRecibido = montoRecibido,
                extraLabel = extraLabel,
                extraValor = extraValor,
                fel = detalle.fel
            )

            // The full server detail is kept for printing and sharing.
            it.copy(procesando = false, resultado = resultado, ventaDetalleCompleto = detalle)
        }

        _events.tryEmit(PagoEvent.VentaConfirmada)
        // The customer display is notified only when resultado was set, using the items from the
        // snapshot.
        _uiState.value.resultado?.let { pantallaCliente?.ventaCompletada(it, st.items) }

        // Abrir el cajón de dinero tras el éxito del cobro si entró efectivo.
        abrirCajonSiEntraEfectivo(st)
    }

    /**
     * Abre el cajón conectado a la impresora POS si el cobro involucra efectivo.
     * Se lanza EN BACKGROUND para no bloquear el flujo.
     */
    private fun abrirCajonSiEntraEfectivo(st: PagoUiState) {
        // Split payments open the drawer when any entry is cash, even one with no amount. Single
        // payments open it for CONTADO and for ABONADO, whose down payment is recorded as cash.
        val entraEfectivo = if (st.esMixto) {
            st.pagos.any { it.tipo == MetodoPago.CONTADO }
        } else {
            st.metodoPago == MetodoPago.CONTADO ||
                    st.metodoPago == MetodoPago.ABONADO
        }
        if (!entraEfectivo) return
        // Without a printer, the drawer is not opened.
        val imp = impresora ?: return  // sin impresora disponible → no abre cajón

        // The drawer call runs detached and its outcome is not checked.
        viewModelScope.launch { imp.abrirCajon() }
    }

    /**
     * Saves the sale only on the device and queues its upload, passing retenerSiempre to the batch
     * sync. It requires puedeConfirmar, and for Factura Contable and credit sales it reports a
     * reason instead of saving.
     */
    fun guardarLocal(retenerSiempre: Boolean) {
        val st = _uiState.value
        if (!st.puedeConfirmar) return
        // A blocked save does not run; the reason is stored for the UI and the save dialog is
        // closed.
        if (st.motivoGuardarLocalBloqueado != null) {
            _uiState.update {
                it.copy(
                    intentoGuardarLocalBloqueado = st.motivoGuardarLocalBloqueado,
                    mostrarDialogoGuardarLocal = false,
                )
            }
            return
        }
        // The busy check comes after the blocked check, so the reason is reported even during
        // processing.
        if (st.procesando) return
        _uiState.update { it.copy(procesando = true, intentoGuardarLocalBloqueado = null) }

        val pagos = buildPagosLocal(st)
        val montoRecibido = montoRecibidoDe(st)
        val uuid = ventaUuidSync
        // The apertura is null outside a cash-register origin, and the local sale is then stored
        // without a register.
        val apertura = getAperturaVigente()

        viewModelScope.launch {
            try {
                // Goes through the private overload below, which maps these names onto the
                // repository's receptor fields.
                ventaLocalRepository.confirmarVentaLocal(
                    uuid = uuid,
                    userId = st.clienteId,
                    clienteNombre = st.clienteEfectivo.nombre,
                    clienteAliasCf = st.clienteAliasCF?.takeIf { it.isNotBlank() },
                    clienteNit = st.clienteNit?.takeIf { it.isNotBlank() },
                    clienteDireccion = st.clienteNombre?.takeIf { it.isNotBlank() },
                    clienteSegmento = st.clienteSegmento?.uppercase(),
                    pagos = pagos,
                    aperturaCajaId = apertura,
                )
                // Encola la subida de la venta; un fallo aquí solo se registra.
                runCatching {
                    ventaLoteSyncManager?.alGuardarVentaLocal(uuid, retenerSiempre)
                }.onFailure { log.warning("guardarLocal() no se pudo encolar la subida: ${it.message}") }
                // La venta ya quedó guardada: se descartan los datos persistidos de esta sesión.
                clientesPersistidos.remove(uuid)
                opcionesPersistidas.remove(uuid)
                // Detalle local de la venta recién guardada para el documento; null si no se pudo obtener.
                val docLocal = runCatching { ventaLocalRepository.obtenerVentaParaDocumento(uuid, creadoPorNombre()) }.getOrNull()
                val (cambioLabel, cambioValor) = extraInfo(st, montoRecibido)
                _uiState.update {
                    val resultadoCompleto = ResultadoPago(
                        metodoPago = it.metodoPago ?: MetodoPago.CONTADO,
                        cliente = it.clienteEfectivo,
                        total = it.total,
                        uuidSync = uuid,
                        tipoDocumento = it.tipoDocumento,
                        montoRecibido = montoRecibido,
                        extraLabel = cambioLabel,
                        extraValor = cambioValor,
                    )
                    it.copy(
                        procesando = false,
                        intentoGuardarLocalBloqueado = null,
                        mostrarDialogoGuardarLocal = false,
                        resultado = resultadoCompleto,
                        // Prioriza el detalle local; si no lo hay, conserva el que ya estaba cargado.
                        ventaDetalleCompleto = docLocal ?: it.ventaDetalleCompleto,
                    )
                }
                // The same completion steps as in finalizarCobro follow: event, customer display,
                // and drawer.
                _events.tryEmit(PagoEvent.VentaConfirmada)
                _uiState.value.resultado?.let { pantallaCliente?.ventaCompletada(it, st.items) }
                abrirCajonSiEntraEfectivo(st)
            } catch (e: CancellationException) {
                _uiState.update { it.copy(procesando = false) }
                throw e
            } catch (e: Exception) {
                log.severe("guardarLocal() uuid=$uuid ${e.message}")
                fallo("Error al guardar: ${e.message}")
            }
        }
    }

    /**
     * Cash received, used for the summary and the local payment. CONTADO uses the typed amount (0
     * when empty), ABONADO uses the down payment, and anything else uses the total.
     */
    private fun montoRecibidoDe(st: PagoUiState): Long = when {
        st.metodoPago == MetodoPago.CONTADO         -> st.montoRecibido ?: 0L
        st.metodoPago == MetodoPago.ABONADO         -> st.montoAbono ?: 0L
        else                                        -> st.total
    }

    /** Mixto: un pago por cada entrada con monto; si no, un único pago del método elegido. */
    private fun buildPagosLocal(st: PagoUiState): List<PagoLocal> {
        if (st.esMixto) {
            // Card entries carry the authorisation, transfers the reference, and cash entries
            // none.
            return st.pagos
                .filter { (it.monto ?: 0L) > 0L }
                .map { p ->
                    PagoLocal(
                        tipoPago   = p.tipo.toTipoPago().name,
                        monto      = (p.monto ?: 0L).aRoom(),
                        referencia = when (p.tipo) {
                            MetodoPago.TARJETA       -> p.autorizacion?.takeIf { it.isNotBlank() }
                            MetodoPago.TRANSFERENCIA -> p.referencia?.takeIf { it.isNotBlank() }
                            else                     -> null
                        },
                    )
                }
        }
        val recibido = montoRecibidoDe(st)
        val referencia = when (st.metodoPago) {
            MetodoPago.TARJETA       -> st.autorizacion?.takeIf { it.isNotBlank() }
            MetodoPago.TRANSFERENCIA -> st.referencia?.takeIf { it.isNotBlank() }
            else                     -> null
        }
        // A single payment's monto is capped at the total, so 15000 cash on a 10000 sale stores
        // 10000 with 15000 received. For ABONADO, recibido is the down payment, so monto is the
        // abono. aRoom scales both values to four decimals, so 10000 becomes 1000000.
        return listOf(
            PagoLocal(
                tipoPago   = (st.metodoPago ?: MetodoPago.CONTADO).toTipoPago().name,
                monto      = minOf(st.total, recibido).aRoom(),
                montoRecibido = if (st.metodoPago == MetodoPago.CONTADO) recibido.aRoom() else null,
                referencia = referencia,
            )
        )
    }

    /** CRÉDITO puro no registra pagos. Montos en `Decimal`. */
    private fun buildPagosRemote(st: PagoUiState, pagosLocal: List<PagoLocal>): List<PagoVentaItemRequest> {
        // The caller turns the empty list for pure credit into null payments.
        if (st.metodoPago == MetodoPago.CREDITO && !st.esMixto) return emptyList()
        return pagosLocal.map { p ->
            val tipo = TipoPagoVenta.valueOf(p.tipoPago)
            // Room amounts are divided by 100 back to centavos before becoming a Decimal, so
            // 1000000 becomes 10000 and then 100.00.
            PagoVentaItemRequest(
                tipoPago   = tipo,
                monto      = (p.monto / 100).enDecimal(),
                montoRecibido = if (tipo == TipoPagoVenta.EFECTIVO && !st.esMixto) {
                    when (st.metodoPago) {
                        MetodoPago.CONTADO -> (st.montoRecibido ?: 0L).enDecimal()
                        MetodoPago.ABONADO -> (st.montoAbono ?: 0L).enDecimal()
                        else               -> null
                    }
                } else null,
                referencia = p.referencia,
            )
        }
    }

    /** Par etiqueta/valor extra para el método (lado derecho del resumen). */
    private fun extraInfo(st: PagoUiState, montoRecibido: Long): Pair<String?, String?> = when {
        // Split payments list each entry as "label amount", joined by " + ".
        st.esMixto                            -> "Métodos" to st.pagos.joinToString(" + ") { describeEntrada(it) }
        st.metodoPago == null                 -> null to null
        st.metodoPago == MetodoPago.TARJETA   -> "Autorización" to "#" + st.autorizacion
        st.metodoPago == MetodoPago.TRANSFERENCIA -> "Referencia" to st.referencia
        // Change uses the passed cash amount, never going below 0. For example, 15000 received on
        // 12345 gives 2655.
        st.metodoPago == MetodoPago.CONTADO   -> "Cambio" to (montoRecibido - st.total).coerceAtLeast(0).enQ()
        st.metodoPago == MetodoPago.ABONADO   -> "Saldo pendiente" to st.abonoSaldo.enQ()
        // For credit, the due date is shown reordered for display.
        st.metodoPago == MetodoPago.CREDITO   -> "Vence" to st.creditoFecha.fechaVisible()
        else                                  -> null to null
    }

    /**
     * Confirms a quotation locally, queues its sync, shows the local document at once, and
     * schedules a later refresh of that document.
     */
    private fun generarCotizacion() {
        val state = _uiState.value
        if (state.procesando) return
        _uiState.update { it.copy(procesando = true, error = null) }
        val uuidSync = ventaUuidSync
        // A yyyy-MM-dd due date becomes epoch millis at local midnight in the system zone. Blank
        // or unparsable text gives null.
        val vencimientoEpochMilli = state.cotizacionVencimiento
            .takeIf { it.isNotBlank() }
            ?.let { runCatching {
                LocalDate.parse(it).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
            }.getOrNull() }
        // Runs on the IO dispatcher. The per-uuid maps are cleared back on Main, where the rest of
        // the view model touches them.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                ventaLocalRepository.confirmarCotizacionLocal(
                    uuidSync = uuidSync,
                    clienteId = state.clienteId,
                    clienteNombre = state.clienteEfectivo.nombre,
                    cotizacionVencimiento = vencimientoEpochMilli,
                    observacion = state.observacion,
                    referencia = state.nombreReferencia,
                )
                cotizacionSyncManager.alConfirmarCotizacionLocal(uuidSync)
                // Limpiar persistencia post-confirmación
                withContext(Dispatchers.Main) {
                    clientesPersistidos.remove(uuidSync)
                    opcionesPersistidas.remove(uuidSync)
                }
                // Snapshot local para mostrar el comprobante antes de la subida.
                val creadoPorNombre = creadoPorNombre()
                // The local document is best effort. If reading it fails, ventaDetalleCompleto
                // stays null, and printing or sharing then does nothing.
                val documentoLocal = runCatching {
                    ventaLocalRepository.obtenerCotizacionParaDocumento(uuidSync, creadoPorNombre)
                }.getOrNull()
                // Al subir, el comprobante mostrado se actualiza con la nueva numeración.
                renumerarCotizacionAlSubir(uuidSync, creadoPorNombre)
                _uiState.update {
                    it.copy(
                        procesando = false,
                        error = null,
                        resultado = ResultadoPago(
                            metodoPago = MetodoPago.CONTADO,
                            cliente = it.clienteEfectivo,
                            total = it.total,
                            uuidSync = uuidSync,
                        ),
                        ventaDetalleCompleto = documentoLocal,
                    )
                }
                // Quotations emit PedidoRegistrado, as drafts do.
                _events.tryEmit(PagoEvent.PedidoRegistrado)
            } catch (e: CancellationException) {
                _uiState.update { it.copy(procesando = false) }
                throw e
            } catch (e: Exception) {
                log.severe("generarCotizacion() uuid=$uuidSync ${e.message}")
                fallo("Error al generar cotización: ${e.message}")
            }
        }
    }

    /** Nombre legible del usuario de la sesión JWT ("nombre apellido"), o null si no hay sesión o está vacío. */
    private fun creadoPorNombre(): String? {
        // Joins first and last name and trims the result, so a missing last name leaves just the
        // first name. An all-blank result becomes null.
        val jwt = sessionManager.userInfo.value ?: return null
        val nombre = "${jwt.userName.orEmpty()} ${jwt.userLastName.orEmpty()}".trim()
        return nombre.ifBlank { null }
    }

    /**
     * Actualiza el comprobante de una cotización ya mostrada con el documento obtenido
     * tras la subida.
     */
    private fun renumerarCotizacionAlSubir(uuidSync: String, creadoPorNombre: String?) {
        // Reads the quotation document again in the background. A timeout after 30 seconds or a
        // read error leaves the document on screen as it is.
        viewModelScope.launch(Dispatchers.IO) {
            // Acotado: si la subida está varada, el comprobante local ya se está mostrando.
            val documentoActualizado = withTimeoutOrNull(30_000) {
                runCatching {
                    ventaLocalRepository.obtenerCotizacionParaDocumento(uuidSync, creadoPorNombre)
                }.getOrNull()
            } ?: return@launch
            // The new document is applied only while resultado still belongs to this quotation.
            _uiState.update { estado ->
                // No pisar el resultado de otra venta/impresión que ya avanzó.
                if (estado.resultado?.uuidSync != uuidSync) return@update estado
                estado.copy(ventaDetalleCompleto = documentoActualizado)
            }
        }
    }

    /**
     * Prints the current document once. It needs a printer and a document, and ignores calls while
     * a print is running.
     */
    fun imprimir() {
        val state = _uiState.value
        val imp = impresora ?: return
        val documento = state.ventaDetalleCompleto ?: return
        // Los borradores no se imprimen.
        if (state.esBorrador) return
        if (imprimiendo) return
        imprimiendo = true
        // The uuid is captured so that imprimirCompleto can drop its outcome if another sale's
        // result is on screen by the time it finishes.
        val ventaIdAIncluir = state.resultado?.uuidSync
        _uiState.update { it.copy(impresion = EstadoImpresion.Imprimiendo) }
        viewModelScope.launch {
            imprimirCompleto(state, imp, documento, ventaIdAIncluir)
        }
    }

    fun resetearImpresion() {
        // The status is not reset while a print is still running.
        if (_uiState.value.impresion is EstadoImpresion.Imprimiendo) return
        _uiState.update { it.copy(impresion = EstadoImpresion.Idle) }
    }

    /**
     * Prepara los documentos de la venta cobrada para compartirlos.
     * No aplica a borradores.
     */
    fun compartir() {
        // Requires a share service and a document. The uuid of the result on screen is captured
        // for pagoCompartir's stale check.
        val state = _uiState.value
        val servicio = compartirDocumentos ?: return
        val detalle = state.ventaDetalleCompleto ?: return
        if (state.esBorrador) return
        if (state.generandoCompartir) return // ya hay una generación en curso
        val uuid = state.resultado?.uuidSync
        // Earlier share results, errors and notices are cleared before starting.
        _uiState.update {
            it.copy(
                generandoCompartir = true, compartir = null, errorCompartir = null,
                avisoCompartir = null, avisoEnviado = null,
            )
        }
        viewModelScope.launch { pagoCompartir(servicio, detalle, state, this@PagoViewModel, uuid) }
    }

    fun cerrarCompartir() {
        _uiState.update { it.copy(compartir = null, avisoCompartir = null) }
    }

    /** Limpia el error de compartir sin cerrar el modal. */
    fun cerrarErrorCompartir() {
        _uiState.update { it.copy(errorCompartir = null) }
    }

    /** Oculta el aviso breve. */
    fun cerrarAvisoCompartir() {
        _uiState.update { it.copy(avisoCompartir = null) }
    }

    /** Oculta el aviso de envío. */
    fun cerrarAvisoEnviado() {
        _uiState.update { it.copy(avisoEnviado = null) }
    }

    /** Recuerda el último formato de envío elegido por el usuario. */
    fun recordarFormatoCompartir(formato: FormatoCompartir) {
        compartirDocumentos?.recordarFormato(formato)
    }

    /** Copia el archivo al portapapeles. */
    fun copiarArchivoCompartir(archivo: ArchivoCompartible): Boolean =
        compartirDocumentos?.copiarAlPortapapeles(archivo) ?: false

    /** Abre el archivo generado; avisa si no se pudo. */
    fun abrirArchivoCompartir(archivo: ArchivoCompartible) {
        // A missing share service counts as a failure and shows the same notice.
        if (compartirDocumentos?.abrir(archivo) != true) {
            _uiState.update { it.copy(avisoCompartir = false to "No se pudo abrir el archivo") }
        }
    }

    /** Muestra el archivo generado en su carpeta; avisa si no se pudo. */
    fun mostrarArchivoCompartir(archivo: ArchivoCompartible) {
        if (compartirDocumentos?.mostrarEnCarpeta(archivo) != true) {
            _uiState.update { it.copy(avisoCompartir = false to "No se pudo abrir la carpeta") }
        }
    }

    /** Guarda el archivo generado. */
    fun guardarArchivoCompartir(archivo: ArchivoCompartible) {
        val servicio = compartirDocumentos ?: return
        viewModelScope.launch { guardarArchivo(servicio, archivo, this@PagoViewModel) }
    }

    /** Aviso breve tras copiar un archivo al portapapeles. */
    fun avisarArchivoCopiado(mensaje: String) {
        // Closes the share dialog and replaces its notice with the sent notice.
        _uiState.update { it.copy(compartir = null, avisoCompartir = null, avisoEnviado = mensaje) }
    }

    /** Registra un error de operación y lo notifica en el overlay. */
    private fun fallo(mensaje: String) {
        // Only procesando is cleared here. The message goes into the state, and also to the
        // overlay when a message bus exists.
        _uiState.update { it.copy(procesando = false, error = mensaje) }
        uiMessageBus?.emit(OverlayMessages.errorOperacion(mensaje))
    }

    /**
     * Anything other than ABONADO and CREDITO, including null, card and transfer, is sent as
     * CONTADO.
     */
    private fun MetodoPago?.toModalidadPago(): String = when (this) {
        MetodoPago.ABONADO -> "ABONADO"
        MetodoPago.CREDITO -> "CREDITO"
        else               -> "CONTADO"
    }

    /** Fecha de vencimiento según el método de pago; null si no aplica o está vacía. */
    private fun PagoUiState.toFechaVencimiento(): String? = when (metodoPago) {
        // Only partial and credit sales carry a due date, and a blank date counts as none.
        MetodoPago.ABONADO -> abonoFecha.takeUnless { it.isBlank() }
        MetodoPago.CREDITO -> creditoFecha.takeUnless { it.isBlank() }
        else               -> null
    }

    /**
     * Payments suggested along with a draft. The result is null for pure credit, and also when a
     * split has no entry with a positive amount.
     */
    private fun buildPagosSugeridos(st: PagoUiState): List<PagoVentaItemRequest>? {
        if (st.metodoPago == MetodoPago.CREDITO) return null
        if (st.esMixto) {
            val items = st.pagos
                .filter { (it.monto ?: 0L) > 0L }
                .map { p ->
                    val monto = (p.monto ?: 0L).enDecimal()
                    // In a split, a cash entry's received amount equals its own amount, so no
                    // change is recorded.
                    PagoVentaItemRequest(
                        metodo     = p.tipo.toTipoPago(),
                        monto      = monto,
                        recibido   = if (p.tipo == MetodoPago.CONTADO) monto else null,
                        referencia = when (p.tipo) {
                            MetodoPago.TARJETA      -> p.autorizacion?.takeIf { it.isNotBlank() }
                            MetodoPago.TRANSFERENCIA -> p.referencia?.takeIf { it.isNotBlank() }
                            else                    -> null
                        },
                    )
                }
            return items.ifEmpty { null }
        }
        val montoTotal = st.total.enDecimal()
        return when (st.metodoPago) {
            // Cash sends the total as the amount and the typed cash as received, or the total
            // again when nothing positive was typed.
            MetodoPago.CONTADO -> listOf(
                PagoVentaItemRequest(
                    metodo   = TipoPagoVenta.EFECTIVO,
                    monto    = montoTotal,
                    recibido = st.montoRecibido?.takeIf { it > 0L }?.enDecimal() ?: montoTotal,
                )
            )
            MetodoPago.TARJETA -> listOf(
                PagoVentaItemRequest(
                    metodo     = TipoPagoVenta.TARJETA,
                    monto      = montoTotal,
                    referencia = st.autorizacion?.takeIf { it.isNotBlank() },
                )
            )
            MetodoPago.TRANSFERENCIA -> listOf(
                PagoVentaItemRequest(
                    metodo     = TipoPagoVenta.TRANSFERENCIA,
                    monto      = montoTotal,
                    referencia = st.referencia?.takeIf { it.isNotBlank() },
                )
            )
            MetodoPago.ABONADO -> {
                // El item de efectivo lleva solo el abono (o el total si no hay
                // abono) en `monto` y en `recibido`.
                val abono = st.montoAbono?.takeIf { it > 0L }?.enDecimal() ?: montoTotal
                listOf(
                    PagoVentaItemRequest(
                        metodo   = TipoPagoVenta.EFECTIVO,
                        monto    = abono,
                        recibido = abono,
                    )
                )
            }
            else -> null
        }
    }

    /**
     * ABONADO, CREDITO and CONTADO all map to EFECTIVO.
     */
    private fun MetodoPago.toTipoPago(): TipoPagoVenta = when (this) {
        MetodoPago.CONTADO       -> TipoPagoVenta.EFECTIVO
        MetodoPago.TARJETA       -> TipoPagoVenta.TARJETA
        MetodoPago.TRANSFERENCIA -> TipoPagoVenta.TRANSFERENCIA
        else                     -> TipoPagoVenta.EFECTIVO
    }

    // ── Confirmación / transiciones ────────────────────────────────────────

    fun limpiar() {
        // Leaves the screen. For an unpaid sale with a uuid, the customer and options are
        // remembered in memory and also, in the background, on the local order. Then the uuid, the
        // origin and the state are reset.
        val pagado  = _uiState.value.resultado != null
        val snapshot = _uiState.value
        val uuid    = ventaUuidSync
        pagoOrigen  = PagoOrigen.DesdePedidos
        if (!pagado && uuid.isNotBlank()) {
            // Solo al volver atrás (no al cerrar tras pagar) persistimos cliente
            // + opciones.
            //
            // Patrón: actualización en memoria síncrona + persistencia local
            // en background.
            if (snapshot.clienteConfirmado) {
                // The in-memory copy is written synchronously, so an immediate inicializarPedido
                // for the same uuid already sees it.
                clientesPersistidos[uuid] = ClientePersistido(
                    id = snapshot.clienteId,
                    nombre = snapshot.clienteNombre,
                    nit = snapshot.clienteNit,
                    tipoCliente = snapshot.clienteTipoCliente,
                    segmento = snapshot.clienteSegmento,
                    esCF = snapshot.esClienteCF,
                    aliasCF = snapshot.clienteAliasCF,
                )
                // CF sin alias no se persiste.
                val persistir = !snapshot.esClienteCF || snapshot.clienteAliasCF.isNotBlank()
                // A CF receptor without an alias is cleared from the local order rather than
                // stored.
                viewModelScope.launch { persistirCliente(uuid, snapshot, persistir) }
            } else {
                // With no confirmed customer, both memory and the local order lose any earlier
                // choice.
                clientesPersistidos.remove(uuid)
                viewModelScope.launch { runCatching { ventaLocalRepository.limpiarClientePedido(uuid) } }
            }
            opcionesPersistidas[uuid] = OpcionesVentaPersistidas(
                tipoVenta            = snapshot.tipoVenta,
                observacion          = snapshot.observacion,
                comentario           = snapshot.comentario,
                direccionEntrega     = snapshot.direccionEntrega,
                cotizacionVencimiento = snapshot.cotizacionVencimiento,
                nombreReferencia     = snapshot.nombreReferencia,
            )
            // Only the sale type and a non-blank observation reach the local order; the other
            // options live in memory only.
            viewModelScope.launch {
                runCatching {
                    ventaLocalRepository.guardarOpcionesVenta(
                        uuidSync   = uuid,
                        tipoVenta   = snapshot.tipoVenta.name,
                        observacion = snapshot.observacion?.takeIf { it.isNotBlank() },
                    )
                }
            }
        }
        ventaUuidSync = ""
        // Replacing the state with defaults also sets inicializado back to false, so nothing can
        // be confirmed until the next inicializarPedido.
        _uiState.value = PagoUiState()
    }

    // ═══════════════════════════════════════════════════════════════
    // Persistencia de estado
    // ═══════════════════════════════════════════════════════════════

    private data class ClientePersistido(
        val id: Long?,
        val nombre: String,
        val nit: String,
        val tipoCliente: String,
        val segmento: String?,
        val esCF: Boolean,
        val aliasCF: String
    ) {
        /** Cliente recién dado de alta como receptor FEL. */
        constructor(clienteId: Long?, nombre: String, nitFiscal: String?, efectivo: Long, tieneFiscal: Boolean) :
            this(clienteId, nombre, nitFiscal.orEmpty(), "CONTADO", null, false, "")
    }

    /**
     * Options that cargarOpcionesVenta restores when the same uuid is opened again.
     */
    private data class OpcionesVentaPersistidas(
        val tipoVenta: TipoVenta,
        val observacion: String,
        val comentario: String,
        val direccionEntrega: String,
        val cotizacionVencimiento: String,
        val nombreReferencia: String
    )

    // Keeps only the digits of the input, at most four of them.
    private fun filterUltimos4(u4: String, entrada: EntradaPago): EntradaPago {
        val filtrado = u4.filter { c -> c.isDigit() }.take(4)
        return entrada.copy(ultimos4 = filtrado)
    }

    private fun extraInfoLabel(entrada: EntradaPago): CharSequence =
        entrada.tipo.label

    // ── Miembros que llaman la UI de pago (PagoAcciones) y el propio cobro ─────

    @JvmName("obtenerAperturaVigente")
    private fun getAperturaVigente(): Long? = aperturaVigente

    /**
     * Exposes the header's fechaCreacion as fechaVenta, which serves as the fallback timestamp
     * when fiscal identifiers are saved.
     */
    private val com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity.fechaVenta: Long
        get() = fechaCreacion

    /** Abre el cajón si el turno vigente del cobro es del propio cajero. */
    private suspend fun ImpresoraTickets.abrirCajon() = abrirCajonSiTurnoPropio(aperturaVigente)

    /** Importe en centavos a la escala de 4 decimales con que Room guarda los montos. */
    private fun Long.aRoom(): Long = this * 100

    /**
     * A missing amount is shown as zero.
     */
    private fun describeEntrada(entrada: EntradaPago): String =
        "${entrada.tipo.label} ${(entrada.monto ?: 0L).enQ()}"

    /** Guarda la venta solo en el dispositivo; el receptor va como nombre ([clienteDireccion]). */
    private suspend fun VentaLocalRepository.confirmarVentaLocal(
        uuid: String,
        userId: Long?,
        clienteNombre: String,
        clienteAliasCf: String?,
        clienteNit: String?,
        clienteDireccion: String?,
        clienteSegmento: String?,
        pagos: List<PagoLocal>,
        aperturaCajaId: Long?,
    ) = confirmarVentaLocal(
        uuidSync = uuid, clienteId = userId, clienteNombre = clienteNombre,
        nombreReferencia = clienteAliasCf, receptorNit = clienteNit, receptorNombre = clienteDireccion,
        receptorDireccion = null, pagos = pagos, aperturaCajaId = aperturaCajaId,
    )

    /**
     * Restaura el cliente del encabezado del pedido (si no venía uno), aplica la configuración de
     * ventas (autorrelleno de efectivo, CF automático) y las opciones persistidas de la venta.
     */
    private suspend fun cargarOpcionesVenta(uuidSync: String, c: ClientePersistido?) {
        // Tracks whether any customer came back, which decides below whether CF may be
        // auto-selected.
        var clienteRestaurado = c != null
        // A header that cannot be read is treated as missing.
        val encabezado = runCatching { ventaLocalRepository.obtenerEncabezado(uuidSync) }.getOrNull()
        // The header restores a customer only when nothing was in memory and it holds either a
        // customer id or a CF alias.
        if (c == null && encabezado != null &&
            (encabezado.clienteId != null || !encabezado.nombreReferencia.isNullOrBlank())
        ) {
            clienteRestaurado = true
            // No customer id means the header held a Consumidor Final alias, which is shown as
            // Consumidor Final with NIT CF.
            val esCF = encabezado.clienteId == null
            val restaurado = ClientePersistido(
                id = encabezado.clienteId,
                nombre = encabezado.clienteNombreSnapshot.orEmpty(),
                nit = encabezado.receptorNit.orEmpty(),
                tipoCliente = "CONTADO",
                segmento = null,
                esCF = esCF,
                aliasCF = encabezado.nombreReferencia.orEmpty(),
            )
            clientesPersistidos[uuidSync] = restaurado
            _uiState.update {
                it.copy(
                    clienteId = restaurado.id,
                    clienteNombre = if (esCF) LABEL_CONSUMIDOR_FINAL else restaurado.nombre,
                    clienteNit = if (esCF) "CF" else restaurado.nit,
                    clienteTipoCliente = restaurado.tipoCliente,
                    clienteConfirmado = true,
                    esClienteCF = esCF,
                    clienteAliasCF = restaurado.aliasCF,
                )
            }
        }
        val config = obtenerConfiguracion()
        autorellenarEfectivo = config.autorellenarEfectivo
        _uiState.update { it.copy(autoSeleccionarCF = config.autoSeleccionarCf) }
        val total = _uiState.value.total
        // When the setting is on and the total is positive, cash received starts equal to the
        // total, so the cash check in puedeConfirmar already passes.
        if (autorellenarEfectivo && total > 0L) _uiState.update { it.copy(montoRecibido = total) }
        // CF is auto-selected only when no customer was restored.
        if (config.autoSeleccionarCf && !clienteRestaurado) seleccionarCF()
        val opciones = opcionesPersistidas[uuidSync]
        _uiState.update {
            // In-memory options take precedence. Otherwise the sale type comes from the header,
            // then the settings, then DIRECTA, and the observation comes from the header.
            if (opciones != null) it.copy(
                tipoVenta = opciones.tipoVenta,
                cotizacionVencimiento = opciones.cotizacionVencimiento,
                nombreReferencia = opciones.nombreReferencia,
                direccionEntrega = opciones.direccionEntrega,
                observacion = opciones.observacion,
                comentario = opciones.comentario,
            ) else it.copy(
                tipoVenta = TipoVenta.from(encabezado?.tipoVenta) ?: TipoVenta.from(config.tipoVenta) ?: TipoVenta.DIRECTA,
                observacion = encabezado?.observacion.orEmpty(),
            )
        }
        // Set last, so confirmation and validation messages stay off until settings and options
        // have been applied.
        _uiState.update { it.copy(inicializado = true) }
    }

    /** Guarda en el pedido el cliente elegido, o lo quita si no se debe persistir (CF sin alias). */
    private suspend fun persistirCliente(uuid: String, st: PagoUiState, persistir: Boolean) {
        // Errors writing or clearing the local order are swallowed; the in-memory copy already
        // holds the choice.
        runCatching {
            if (persistir) ventaLocalRepository.guardarClientePedido(
                uuidSync = uuid,
                clienteId = st.clienteId,
                nombre = st.clienteNombre,
                nit = st.clienteNit,
                aliasCF = st.clienteAliasCF.ifBlank { null },
            ) else ventaLocalRepository.limpiarClientePedido(uuid)
        }
    }

    /** Tras crear el receptor FEL, sigue con el cobro ya con su cliente. */
    private fun confirmarSiVentaExiste(clienteId: Long) {
        // procesando must be cleared first because puedeConfirmar rejects a processing state. With
        // clienteId set and crearClienteFel false, procesarPago now takes the normal path.
        _uiState.update { it.copy(clienteId = clienteId, crearClienteFel = false, procesando = false) }
        procesarPago()
    }

    private suspend fun imprimirCompleto(st: PagoUiState, imp: ImpresoraTickets, documento: VentaDetalleResponse, uuid: String?) {
        try {
            // Quotations and sales print through different printer calls, and the printer sounds
            // the success or failure in either case.
            val r = if (st.esCotizacion) imp.imprimirCotizacion(documento) else imp.imprimirVenta(documento)
            imp.sonar(r.isSuccess)
            // The outcome is shown only if resultado still belongs to this sale.
            if (_uiState.value.resultado?.uuidSync == uuid) {
                _uiState.update {
                    it.copy(
                        impresion = if (r.isSuccess) EstadoImpresion.Exito else EstadoImpresion.Error(
                            r.exceptionOrNull()?.message ?: "Error al imprimir",
                            (r.exceptionOrNull() as? com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraException)?.tipoConexion,
                        )
                    )
                }
            }
        } finally {
            // Always releases the print guard, even on failure or cancellation.
            imprimiendo = false
        }
    }

    private suspend fun pagoCompartir(
        servicio: CompartirDocumentosVenta, detalle: VentaDetalleResponse, st: PagoUiState,
        vm: PagoViewModel, uuid: String?,
    ) {
        // Prepares the files as a quotation or as a sale, according to the snapshot.
        val r = servicio.preparar(detalle, comoCotizacion = st.esCotizacion)
        // Solo se aplica si el resultado mostrado sigue siendo el de esta venta.
        if (vm._uiState.value.resultado?.uuidSync != uuid) {
            // A stale result only clears the busy flag.
            vm._uiState.update { it.copy(generandoCompartir = false) }
            return
        }
        // Success fills compartir. Failure fills errorCompartir, with a default text when the
        // exception has no message.
        vm._uiState.update {
            it.copy(
                generandoCompartir = false,
                compartir = r.getOrNull(),
                errorCompartir = r.exceptionOrNull()?.let { e -> e.message ?: "No se pudo preparar el documento" },
            )
        }
    }

    private suspend fun guardarArchivo(servicio: CompartirDocumentosVenta, archivo: ArchivoCompartible, vm: PagoViewModel) {
        val r = servicio.guardarComo(archivo)
        // false = el usuario canceló el diálogo: no hay aviso.
        if (r.getOrNull() == false) return
        // Any other outcome shows a notice, where true marks success and false marks failure.
        vm._uiState.update {
            it.copy(avisoCompartir = if (r.isSuccess) true to "Archivo guardado" else false to "No se pudo guardar el archivo")
        }
    }

    fun setClienteAliasCF(v: String) = _uiState.update { it.copy(clienteAliasCF = v) }

    /** Activa o quita el pago dividido; al activarlo arranca con efectivo + tarjeta. */
    fun toggleMixto() = _uiState.update {
        // Turning the split off returns to CONTADO. Turning it on clears metodoPago and starts two
        // entries, cash and card, with no amounts, which is the pair that puedeConfirmar and
        // mensajeValidacion expect.
        if (it.esMixto) it.copy(esMixto = false, pagos = emptyList(), metodoPago = MetodoPago.CONTADO)
        else it.copy(esMixto = true, metodoPago = null, pagos = listOf(EntradaPago(MetodoPago.CONTADO), EntradaPago(MetodoPago.TARJETA)))
    }

    fun setMontoRecibido(v: Long?) = _uiState.update { it.copy(montoRecibido = v) }
    fun setMontoAbono(v: Long?) = _uiState.update { it.copy(montoAbono = v) }
    fun setMontoRecibidoAbono(v: Long?) = _uiState.update { it.copy(montoRecibidoAbono = v) }
    fun setAbonoFecha(v: String) = _uiState.update { it.copy(abonoFecha = v) }
    fun setCreditoFecha(v: String) = _uiState.update { it.copy(creditoFecha = v) }

    /**
     * Replaces only the entry at index i; an index out of range changes nothing.
     */
    private fun actualizarPago(i: Int, cambio: (EntradaPago) -> EntradaPago) = _uiState.update {
        it.copy(pagos = it.pagos.mapIndexed { idx, e -> if (idx == i) cambio(e) else e })
    }

    /**
     * Changing an entry's method rebuilds it keeping only the amount, so reference, authorisation
     * and last four digits take the constructor defaults.
     */
    fun setPagoTipo(i: Int, tipo: MetodoPago) = actualizarPago(i) { EntradaPago(tipo = tipo, monto = it.monto) }
    fun setPagoMonto(i: Int, monto: Long?) = actualizarPago(i) { it.copy(monto = monto) }
    fun setPagoReferencia(i: Int, v: String) = actualizarPago(i) { it.copy(referencia = v) }
    fun setPagoAutorizacion(i: Int, v: String) = actualizarPago(i) { it.copy(autorizacion = v) }
    /**
     * Input is filtered down to at most four digits.
     */
    fun setPagoUltimos4(i: Int, v: String) = actualizarPago(i) { filterUltimos4(v, it) }
    fun setTipoVenta(v: TipoVenta) = _uiState.update { it.copy(tipoVenta = v) }
    fun setDireccionEntrega(v: String) = _uiState.update { it.copy(direccionEntrega = v) }
    fun setObservacion(v: String) = _uiState.update { it.copy(observacion = v) }
    fun setComentario(v: String) = _uiState.update { it.copy(comentario = v) }
}
