/*
 * Takes the POS cart through PagoViewModel to the embedded Ktor backend, covering cash, FEL,
 * surtido, card, credit, local-only, quotation, printing, sharing and the customer display.
 * abrirCobro is the shared path: it waits for the POS and its stored active order, adds two units
 * of a fixed café model, optionally adds a surtido or switches to a quotation, then initialises
 * PagoViewModel with the cart's id, total and items. Tests read results from PagoUiState and
 * confirm them against VentaRemoteRepository, VentaLocalRepository or backend collections. Koin is
 * isolated per test and torn down by cerrarPos before the server stops; several tests load extra
 * modules first.
 */
package com.gartadex.TiendaAppSaaS.pos

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.di.desktopFacturacionLocalModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PresentacionUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ProductoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemRepartoIntent
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.RepartoSurtidoIntent
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.TipoPedido
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento.EstadoAutorizacionPrecio
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.di.credencialFisicaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.EstadoRequisito
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.MetodoPago
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoOrigen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoUiState
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.TipoDocumento
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import java.io.File
import io.ktor.client.HttpClient
import org.koin.dsl.module
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.PreferenciasImpresora
import com.gartadex.TiendaAppSaaS.desktop.impresion.desktopImpresionModule
import com.gartadex.TiendaAppSaaS.desktop.impresion.ConfiguracionImpresoraViewModel
import com.gartadex.TiendaAppSaaS.desktop.impresion.SistemaImpresion
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ModoConexion
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.RolImpresora
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import java.nio.file.Files
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.AperturaCajaApiService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoDialog
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.FasePantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.VistaCliente

/** Cobro del POS como lo une el programa: carrito (FacturacionViewModel) → PagoViewModel → stand-in. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class CobroPosTest {
    /**
     * Each test gets a fresh folder holding the session file, the local data and the printer
     * preferences.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        val datos = carpeta.resolve("datos")
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                desktopProductoSyncModule(datos), desktopFacturacionLocalModule(datos), ventasModule, cotizacionModule,
                clienteModule, configuracionVentasModule)
        }
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
                koin.koin.get<SessionManager>().userInfo.first { it != null } // la base local se abre con la empresa de la sesión
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // There is no stopKoin here because no test in this class registers the global context;
        // the Compose tests take their ViewModels directly.
        koin.cerrarPos()
        servidor.stop(100, 1000)
    }

    /**
     * Returns immediately when the current state already matches, and throws after 30 seconds
     * otherwise.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Built directly as a UI model rather than seeded in the backend: product 7, presentation 70,
     * 12.50 per cup. Two cups make 25.00, which PagoViewModel reports as 2500.
     */
    private val cafe = ProductoUiModel(id = 7, nombre = "Café", nombreFacturacion = "Café", categoria = "Bebidas",
        presentaciones = listOf(PresentacionUiModel(id = 70, nombre = "Taza", unidadAbreviatura = "u", precio = 12.5,
            precioOriginal = 12.5, tieneOferta = false, esPrincipal = true)))

    /** Arma el carrito en el POS y abre el cobro como lo hace NuevoPedidoContent. */
    private suspend fun abrirCobro(origen: PagoOrigen, cotizacion: Boolean = false, soloLocal: Boolean = false, surtido: RepartoSurtidoIntent? = null): Pair<PagoViewModel, String> {
        val pos = koin.vm<FacturacionViewModel>()
        // Only initialisation is awaited here, not the catalogue. The café comes from a hand-built
        // model, so the product list may still be empty.
        pos.uiState.cuando { !it.inicializando }
        // El pedido activo ya guardado en la base local (antes puede ser el provisional del arranque).
        val local = koin.koin.get<VentaLocalRepository>()
        withTimeout(30_000) { while (local.obtenerEncabezado(pos.uiState.value.pedidoActivo.id) == null) delay(50) }
        // The order becomes a quotation before anything is added. The following wait confirms the
        // switch took effect on the active order.
        if (cotizacion) pos.agregarPedido(TipoPedido.COTIZACION)
        if (cotizacion) pos.uiState.cuando { it.pedidoActivo.tipo == TipoPedido.COTIZACION }
        // Con el catálogo local vacío cada sincronización bloquea el POS (inicializando) y lo agregado entonces no entra.
        withTimeout(30_000) {
            while (pos.uiState.value.pedidoActivo.items.isEmpty()) {
                pos.uiState.first { !it.inicializando }
                // The add is repeated until it lands, each attempt given 2 seconds, because an add
                // made while the POS is initialising does not enter.
                pos.agregarItemConCantidad(cafe, 70, 2.0)
                withTimeoutOrNull(2_000) { pos.uiState.first { it.pedidoActivo.items.isNotEmpty() } }
            }
        }
        // The surtido is added after the café and must produce a second line before the order is
        // captured.
        surtido?.let { pos.agregarSurtido(it); pos.uiState.cuando { s -> s.pedidoActivo.items.size == 2 } }
        val pedido = pos.uiState.value.pedidoActivo
        val pago = koin.vm<PagoViewModel>()
        // Arguments in order: order id, cart total, lines, whether it is a quotation (taken from
        // the order type), where the charge comes from, and whether it is saved only locally.
        pago.inicializarPedido(pedido.id, pos.uiState.value.total, pedido.items, pedido.tipo == TipoPedido.COTIZACION, origen, soloLocal)
        pago.uiState.cuando { it.inicializado }
        return pago to pedido.id
    }

    /**
     * Waits for either a result or an error, so a failed charge surfaces as an assertion instead
     * of a timeout.
     */
    private suspend fun PagoViewModel.terminado(): PagoUiState = uiState.cuando { it.resultado != null || it.error != null }

    @Test
    fun `POS-14 cobra en caja el carrito del POS y la venta queda en el servidor`(): Unit = runBlocking {
        val (pago, uuid) = abrirCobro(PagoOrigen.DesdeCaja(1))
        assertEquals(2500L, pago.uiState.value.total)
        pago.seleccionarCF()
        pago.setMontoRecibido(3000)
        pago.procesarPago()
        val s = pago.terminado()
        assertNull(s.error)
        // 3000 received minus the 2500 total leaves 500 in change.
        assertEquals(500L, s.cambio)
        val venta = koin.koin.get<VentaRemoteRepository>().obtenerVenta(s.ventaDetalleCompleto!!.id)
        // The sale fetched back from the server totals 25.00, the two cups at 12.50.
        assertEquals("25.00", venta.total.toFixed(2))
        // The local header, found by the order's id, records the id of the sale created on the
        // server.
        assertEquals(s.ventaDetalleCompleto!!.id, koin.koin.get<VentaLocalRepository>().obtenerEncabezado(uuid)?.ventaRemoteId)
    }

    @Test
    fun `POS-14 cobrada como FEL SAT la venta queda certificada en el resultado y en su detalle`(): Unit = runBlocking {
        val (pago, _) = abrirCobro(PagoOrigen.DesdeCaja(1))
        pago.seleccionarCF()
        // A contable invoice with consumidor final is expected to come back certified. The stored
        // sale has DTE type FACT and receptor NIT CF.
        pago.setTipoDocumento(TipoDocumento.FACTURA_CONTABLE)
        pago.setMontoRecibido(2500)
        pago.procesarPago()
        val s = pago.terminado()
        assertEquals("CERTIFICADO", s.resultado?.fel?.estado)
        val venta = koin.koin.get<VentaRemoteRepository>().obtenerVenta(s.ventaDetalleCompleto!!.id)
        assertEquals("FACT" to "CF", venta.fel?.tipoDte to venta.receptorNit)
    }

    @Test
    fun `POS-08 cobra en caja un surtido y la venta lleva los productos elegidos al precio del nivel`(): Unit = runBlocking {
        // Each figure points at a presentation whose id is ten times the product id, so product 7
        // maps to 70, the café presentation.
        val figura = { id: Long -> JsonObject(emptyMap()).con("productoId" to id, "presentacionId" to id * 10) }
        // Stored under the fixed id 90 with level 91, so the ids in the surtido intent below match
        // a combo the server knows.
        b.empresa(1).coleccion("combos").guardar(90, JsonObject(emptyMap()).con("id" to 90L, "nombre" to "Bolsa", "tipo" to "ABIERTO",
            "niveles" to listOf(JsonObject(emptyMap()).con("id" to 91L, "precioVenta" to 25, "topeCantidad" to 3, "figuras" to listOf(figura(7), figura(8))))))
        val (pago, _) = abrirCobro(PagoOrigen.DesdeCaja(1), surtido = RepartoSurtidoIntent(comboId = 90, comboNivelId = 91, comboCantidad = 2.0,
            items = listOf(ItemRepartoIntent(7, 2.0), ItemRepartoIntent(8, 1.0)), nombreCombo = "Bolsa", nombreNivel = "Trío", precioNivel = 25.0))
        // The level price 25 times comboCantidad 2 gives 50, plus 25 for the café, for 75.00, that
        // is 7500.
        assertEquals(7500L, pago.uiState.value.total)
        pago.seleccionarCF()
        pago.setMontoRecibido(7500)
        pago.procesarPago()
        val s = pago.terminado()
        assertNull(s.error)
        val venta = koin.koin.get<VentaRemoteRepository>().obtenerVenta(s.ventaDetalleCompleto!!.id)
        assertEquals("75.00", venta.total.toFixed(2))
        // Per-combo quantities are multiplied by comboCantidad: 2 × 2 gives 4 and 1 × 2 gives 2,
        // on the lines tagged with combo 90.
        assertEquals(listOf("4", "2"), venta.lineas.filter { it.comboId == 90L }.map { it.cantidad.toFixed(0) })
    }

    /** La impresión de escritorio que Main.kt lista, con sus preferencias en la carpeta de la prueba. */
    private fun cargarImpresion() = koin.koin.loadModules(listOf(desktopImpresionModule, module {
        // Built from the HttpClient of networkModule, so its calls go to the embedded server.
        single { AperturaCajaApiService(get<HttpClient>()) }
        single { PreferenciasImpresora(carpeta.resolve("impresora.properties")) }
        single { EtiquetadoraDesktop(carpeta.resolve("impresora.properties")) }
    }), allowOverride = true)

    /**
     * Charges the café cart as consumidor final with the exact 25.00, and fails the test if the
     * charge ends in an error.
     */
    private suspend fun cobrarEnCaja(): PagoViewModel {
        val (pago, _) = abrirCobro(PagoOrigen.DesdeCaja(1))
        pago.seleccionarCF()
        pago.setMontoRecibido(2500)
        pago.procesarPago()
        assertNull(pago.terminado().error)
        return pago
    }

    @Test
    fun `POS-17 imprime el ticket de la venta cobrada en la impresora configurada`(): Unit = runBlocking {
        // carpetaTickets is a fixed folder outside the temp directory, so it is emptied first.
        // Otherwise single() below could pick up tickets from earlier runs.
        SistemaImpresion.carpetaTickets.toFile().deleteRecursively()
        cargarImpresion()
        val config = koin.vm<ConfiguracionImpresoraViewModel>()
        config.agregar(RolImpresora.PRINCIPAL)
        config.setModo(ModoConexion.ARCHIVO)
        config.setNombre("Archivo")
        // The wizard is saved only after its connection is reported valid; saving earlier could
        // store an unusable printer.
        config.uiState.cuando { it.asistente?.conexionValida == true }
        config.guardarAsistente()
        val pago = cobrarEnCaja()
        pago.imprimir()
        // Waits for either outcome, then requires success.
        assertEquals(EstadoImpresion.Exito, pago.uiState.cuando { it.impresion is EstadoImpresion.Exito || it.impresion is EstadoImpresion.Error }.impresion)
        val tickets = Files.list(SistemaImpresion.carpetaTickets).use { it.toList() }
        // ISO-8859-1 maps every byte to one character, so the heading can be found in raw printer
        // bytes whatever control codes surround it.
        assertTrue("TICKET DE VENTA" in Files.readAllBytes(tickets.single()).toString(Charsets.ISO_8859_1))
    }

    @Test
    fun `POS-18 comparte el comprobante de la venta cobrada en PDF`(): Unit = runBlocking {
        cargarImpresion()
        val pago = cobrarEnCaja()
        assertTrue(pago.puedeCompartir)
        pago.compartir()
        val doc = pago.uiState.cuando { it.compartir != null || it.errorCompartir != null }.compartir!!
        val pdf = doc.archivos.getValue(FormatoCompartir.CARTA_PDF)
        // A PDF file begins with the bytes %PDF, so reading the first four is enough to tell that
        // a real PDF was written.
        assertEquals("%PDF", File(pdf.rutas.first()).readBytes().copyOfRange(0, 4).decodeToString())
    }

    @Test
    fun `POS-06 autoriza el descuento con la credencial activa del supervisor y su codigo`(): Unit = runBlocking {
        b.empresa(1).coleccion("credenciales-fisicas").crear(JsonObject(emptyMap())
            .con("uuid" to "u-1", "usuarioEmpresaId" to 1L, "codigoCorto" to "ABC123", "estado" to "ACTIVA"))
        koin.koin.loadModules(listOf(credencialFisicaModule))
        val pos = koin.vm<FacturacionViewModel>()
        // A wrong code for an active credential must end in Error, not Aprobado.
        pos.solicitarAutorizacionDescuento("u-1", "XYZ999", 10.0)
        assertTrue(pos.estadoAutorizacion.cuando { it is EstadoAutorizacionPrecio.Error || it is EstadoAutorizacionPrecio.Aprobado } is EstadoAutorizacionPrecio.Error)
        // Waits until no writes are pending, so the failed attempt has fully finished before the
        // second request starts.
        EscriturasEnCurso.cuenta.first { it == 0 }
        // The lowercase "abc123" is approved for a credential stored as "ABC123", so the code
        // check ignores case. The approval carries the requested 10 percent.
        pos.solicitarAutorizacionDescuento("u-1", "abc123", 10.0)
        assertEquals(EstadoAutorizacionPrecio.Aprobado(10.0), pos.estadoAutorizacion.cuando { it is EstadoAutorizacionPrecio.Aprobado })
    }

    @Test
    fun `POS-13 busca el cliente por NIT y lo deja elegido para el cobro`(): Unit = runBlocking {
        val id = b.empresa(1).coleccion("clientes").crear(JsonObject(emptyMap())
            .con("nombreCompleto" to "Ana López", "nit" to "1234567", "tipoCliente" to "REGULAR")).long("id")!!
        val (pago, _) = abrirCobro(PagoOrigen.DesdeCaja(1))
        pago.setBusquedaCliente("1234567")
        // The lookup resolves the NIT to the client seeded above and stores its id and name in the
        // payment state. The wait also stops on errorNit, so a failed lookup fails the assertion
        // instead of hanging.
        pago.buscarClientePorNit()
        val s = pago.uiState.cuando { it.clienteId != null || it.errorNit != null }
        assertEquals(id, s.clienteId)
        assertEquals("Ana López", s.clienteNombre)
    }

    @Test
    fun `POS-16 sin turno la venta se guarda en el dispositivo`(): Unit = runBlocking {
        // Opened from a draft with soloLocal set, so the charge is saved on the device through
        // guardarLocal rather than sent to the server.
        val (pago, uuid) = abrirCobro(PagoOrigen.DesdeBorrador, soloLocal = true)
        pago.seleccionarCF()
        pago.setMontoRecibido(2500)
        pago.guardarLocal(false)
        assertNull(pago.terminado().error)
        val local = koin.koin.get<VentaLocalRepository>().obtenerEncabezado(uuid)!!
        assertEquals(2500L * 100, local.total) // la base local guarda centésimos de centavo
        // After saving, the local header must have moved out of the BORRADOR state.
        assertEquals(true, local.estado != "BORRADOR")
    }

    @Test
    fun `POS-19 el carrito se vuelve cotizacion con vencimiento, se sube y se comparte en PDF`(): Unit = runBlocking {
        cargarImpresion()
        val (pago, _) = abrirCobro(PagoOrigen.DesdeBorrador, cotizacion = true)
        // On a quotation, procesarPago submits the quotation with the given expiry instead of
        // charging a sale.
        pago.setCotizacionVencimiento("2030-01-31")
        pago.procesarPago()
        assertNull(pago.terminado().error)
        pago.compartir()
        val pdf = pago.uiState.cuando { it.compartir != null || it.errorCompartir != null }.compartir!!.archivos.getValue(FormatoCompartir.CARTA_PDF)
        assertEquals("%PDF", File(pdf.rutas.first()).readBytes().copyOfRange(0, 4).decodeToString())
        // The quotation is uploaded without the test waiting on it, so the backend collection is
        // polled every 200 ms until it appears.
        withTimeout(30_000) { while (b.empresa(1).coleccion("cotizaciones").todos().isEmpty()) delay(200) }
    }

    @Test
    fun `POS-20 el credito de un cliente sin linea queda bloqueado`(): Unit = runBlocking {
        b.empresa(1).coleccion("clientes").crear(JsonObject(emptyMap())
            .con("nombreCompleto" to "Luis", "nit" to "7654321", "tipoCliente" to "REGULAR", "permiteCredito" to false, "limiteCredito" to 0, "tipoAjusteCredito" to "SIN_AJUSTE"))
        val (pago, _) = abrirCobro(PagoOrigen.DesdeCaja(1))
        pago.setMetodoPago(MetodoPago.CREDITO)
        pago.setBusquedaCliente("7654321")
        pago.buscarClientePorNit()
        // All three conditions must hold: the client is confirmed, its payment info has loaded,
        // and that info is present.
        val s = pago.uiState.cuando { it.clienteConfirmado && !it.cargandoClienteInfo && it.clienteInfoPago != null }
        assertEquals(false, s.clienteInfoPago!!.permiteCredito)
        assertEquals(true, s.requisitosCredito.any { it.estado == EstadoRequisito.FALTA })
        // With a credit requirement marked FALTA, the charge cannot be confirmed.
        assertEquals(false, s.puedeConfirmar)
    }

    @Test
    fun `POS-14 con tarjeta sola cobra con el numero de autorizacion y sin el avisa`() {
        // The cobro is prepared outside the Compose test, so only the UI interaction runs inside
        // runComposeUiTest.
        val pago = runBlocking { abrirCobro(PagoOrigen.DesdeCaja(1)).first }
        pago.seleccionarCF()
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { PagoDialog(pago, {}, {}) } }
            onNodeWithText("Tarjeta").performClick()
            onNodeWithText("Confirmar cobro").performClick()
            // Confirming a card payment without an authorisation number shows this message and
            // produces no result.
            onNodeWithText("Ingresa el número de autorización de la tarjeta").assertIsDisplayed()
            assertNull(pago.uiState.value.resultado)
            // The field is found by its content description and must accept text input.
            onNode(hasContentDescription("Autorización") and hasSetTextAction()).performTextInput("A-77")
            onNodeWithText("Confirmar cobro").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Venta registrada").fetchSemanticsNodes().isNotEmpty() }
        }
        // The authorisation is stored as the extra value with a leading #.
        assertEquals("#A-77", pago.uiState.value.resultado?.extraValor)
    }

    @Test
    fun `PED-01 el pedido enviado a caja lo dice y no ofrece imprimir ni compartir`() {
        cargarImpresion()
        // Printing is loaded, yet a charge from a draft only sends the order to the register, so
        // neither Imprimir nor Compartir may be offered.
        val pago = runBlocking { abrirCobro(PagoOrigen.DesdeBorrador).first }
        pago.seleccionarCF()
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { PagoDialog(pago, {}, {}) } }
            onNodeWithText("Confirmar cobro").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Pedido enviado a caja").fetchSemanticsNodes().isNotEmpty() }
            assertTrue(onAllNodesWithText("Imprimir").fetchSemanticsNodes().isEmpty())
            assertTrue(onAllNodesWithText("Compartir").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun `PCL-05 tras el cobro la pantalla del cliente despide con el cambio y el documento`() {
        // The customer display emitter is not in the base modules, so it is loaded before the
        // charge is made.
        koin.koin.loadModules(listOf(module { single { PantallaClienteEmisor(get(), null, null) } }))
        val estado = runBlocking {
            val (pago, _) = abrirCobro(PagoOrigen.DesdeCaja(1))
            pago.seleccionarCF()
            pago.setMontoRecibido(3000)
            pago.procesarPago()
            assertNull(pago.terminado().error)
            // Waits for the display to reach the completed phase after the charge, and keeps that
            // state for the checks below.
            koin.koin.get<PantallaClienteEmisor>().estado.cuando { it.fase == FasePantalla.COMPLETADA }
        }
        // 3000 received against 2500 leaves 500 in change on the display.
        assertEquals(500L, estado.pago?.cambio)
        runComposeUiTest {
            // VistaCliente is rendered from the captured state alone, with a second argument that
            // always returns null.
            setContent { TiendaAppSaaSTheme { VistaCliente(estado, { null }) } }
            onNodeWithText("¡Gracias por su compra!").assertIsDisplayed()
            onNodeWithText("Documento ${estado.pago?.documento}").assertIsDisplayed()
        }
    }
}
