/*
 * Covers pedidos end to end against an embedded backend: the POS cart is built, sent as a draft or
 * saved locally through PagoViewModel, and then charged, tracked, opened, edited, deleted,
 * discarded or uploaded by the other view models. Each test starts from a fresh server, a fresh
 * temp folder and a logged-in session created in arrancar. Shared helpers build on each other:
 * abrirCobro fills a cart of two cafés, tomarPedido sends it as a draft and returns its backend
 * id, and cobrarBorrador charges that draft in cash. Checks read back either through the app's
 * repositories or straight from `b`.
 */
package com.gartadex.TiendaAppSaaS.pos

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.di.desktopFacturacionLocalModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.VentaLoteSyncManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PresentacionUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ProductoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.ConfirmarBorradorPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.ConfirmarBorradorViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.VentaBorradorViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.TrackingViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.VentasLocalesViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoOrigen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.di.cajasFisicasModule
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.test.assertNull
import java.math.BigDecimal
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineStart
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import io.ktor.client.HttpClient
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.PreferenciasImpresora
import com.gartadex.TiendaAppSaaS.desktop.impresion.desktopImpresionModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.AperturaCajaApiService

/** Pedidos (borradores de venta): se toman en el POS, se siguen, se editan y se cobran en caja; ventas locales. */
@Timeout(120)
class PedidosPosTest {
    /**
     * Fresh per test; holds the session file, the local databases and, in one test, the printer
     * preferences.
     */
    @TempDir
    lateinit var carpeta: Path
    /**
     * Started on port 0; the real port is read back in arrancar.
     */
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * Used to read and check backend rows directly, without the app's HTTP client.
     */
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Seeded before serving, so the login finds its account.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // Suspends until bound and returns the real port.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        val datos = carpeta.resolve("datos")
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                desktopProductoSyncModule(datos), desktopFacturacionLocalModule(datos), ventasModule, cotizacionModule,
                clienteModule, configuracionVentasModule, fuentesDineroModule, cajasFisicasModule)
        }
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                // Permissions are the first sign that login has finished.
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
                koin.koin.get<SessionManager>().userInfo.first { it != null } // la base local se abre con la empresa de la sesión
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // Shuts down the Koin graph before the server stops; 100 ms grace and 1000 ms hard
        // timeout.
        koin.cerrarPos()
        servidor.stop(100, 1000)
    }

    /**
     * Returns at once if the current state matches; otherwise suspends up to 30 s for a matching
     * one.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Client-side product only, with presentation 70 at 12.5; two of them make the 25.00 total
     * every test checks.
     */
    private val cafe = ProductoUiModel(id = 7, nombre = "Café", nombreFacturacion = "Café", categoria = "Bebidas",
        presentaciones = listOf(PresentacionUiModel(id = 70, nombre = "Taza", unidadAbreviatura = "u", precio = 12.5,
            precioOriginal = 12.5, tieneOferta = false, esPrincipal = true)))

    /** Carrito del POS con 2 cafés y el cobro abierto desde [origen]. */
    private suspend fun abrirCobro(origen: PagoOrigen, soloLocal: Boolean = false): Pair<PagoViewModel, String> {
        val pos = koin.vm<FacturacionViewModel>()
        // El POS queda listo cuando su pedido activo ya está en la base local.
        val local = koin.koin.get<VentaLocalRepository>()
        // Polls every 50 ms because the header lookup is a suspend query, not observable state; it
        // needs both initialisation done and the active pedido saved locally.
        withTimeout(30_000) { while (pos.uiState.value.inicializando || local.obtenerEncabezado(pos.uiState.value.pedidoActivo.id) == null) delay(50) }
        // Adds 2 units of presentation 70: 2 × 12.5 = 25.0.
        pos.agregarItemConCantidad(cafe, 70, 2.0)
        val pedido = pos.uiState.cuando { it.pedidoActivo.items.isNotEmpty() }.pedidoActivo
        val pago = koin.vm<PagoViewModel>()
        // The total comes from the POS state after the item was added, so the payment screen
        // starts at 25.0.
        pago.inicializarPedido(pedido.id, pos.uiState.value.total, pedido.items, false, origen, soloLocal)
        pago.uiState.cuando { it.inicializado }
        // The second value is the local pedido id, which later tests use as the uuid of the
        // locally stored sale.
        return pago to pedido.id
    }

    /** "Tomar pedido": el carrito se manda como borrador a la nube; devuelve su id. */
    private suspend fun tomarPedido(tipo: TipoVenta = TipoVenta.CON_PREPARACION): Long {
        val (pago, _) = abrirCobro(PagoOrigen.DesdeBorrador)
        pago.setTipoVenta(tipo)
        pago.setDireccionEntrega("5a avenida 10-20")
        pago.seleccionarCF()
        pago.procesarPago()
        // Waits for either outcome so a failure shows up at once, then requires that no error was
        // reported.
        assertNull(pago.uiState.cuando { it.resultado != null || it.error != null }.error)
        // Takes the highest id in ventas as the draft just created, which holds because each test
        // has its own fresh backend.
        return b.empresa(1).coleccion("ventas").todos().maxOf { it.long("id")!! }
    }

    /** La caja cobra el borrador en efectivo. */
    private suspend fun cobrarBorrador(id: Long): ConfirmarBorradorViewModel {
        val caja = koin.vm<ConfirmarBorradorViewModel>()
        caja.cargar(id)
        caja.uiState.cuando { !it.cargando }
        // Amounts are in cents: 2500 charged against the 25.00 total and 3000 received, which
        // gives 5.00 change.
        caja.updateMontoCobrar(2500)
        caja.updateMontoRecibido(3000)
        caja.intentarConfirmar(1L)
        // Any of the three outcomes ends the wait, and only a null payment error passes.
        assertNull(caja.uiState.cuando { it.resultado != null || it.errorPago != null || it.errorConfirmar }.errorPago)
        return caja
    }

    /**
     * Reads the sale over HTTP through the app's repository, so it checks what the client sees.
     */
    private suspend fun venta(id: Long) = koin.koin.get<VentaRemoteRepository>().obtenerVenta(id)

    @Test
    fun `PED-01 tomar un pedido sin turno lo deja como borrador en la nube`(): Unit = runBlocking {
        val id = tomarPedido()
        val v = venta(id)
        assertEquals("BORRADOR", v.estadoVenta)
        // 2 × 12.50 = 25.00, sent unchanged as a draft.
        assertEquals("25.00", v.total.toFixed(2))
    }

    @Test
    fun `PED-02 sigue mis pedidos, filtra por estado y avanza la entrega`(): Unit = runBlocking {
        val id = tomarPedido()
        // The draft is charged first; tracking is then expected to list exactly this pedido, in
        // PENDIENTE.
        cobrarBorrador(id)
        val t = koin.vm<TrackingViewModel>()
        t.entrar()
        val item = t.uiState.cuando { it.cargado && !it.isLoading }.items.single()
        assertEquals(id, item.id)
        assertEquals("PENDIENTE", item.estadoLogistico)
        t.avanzarEstado(item)
        // Waits for the state to leave PENDIENTE, then expects the next step to be EN_PREPARACION.
        assertEquals("EN_PREPARACION", t.uiState.cuando { s -> s.items.singleOrNull()?.estadoLogistico != "PENDIENTE" }.items.single().estadoLogistico)
        t.setEstadoFiltro(EstadoLogistico.LISTO)
        // The only pedido is now EN_PREPARACION, so the LISTO filter must load an empty list;
        // consultaCargada confirms the filtered query finished.
        assertTrue(t.uiState.cuando { it.consultaCargada?.estado == EstadoLogistico.LISTO && !it.isLoading }.items.isEmpty())
    }

    @Test
    fun `PED-03 abre el detalle de un pedido desde el seguimiento`(): Unit = runBlocking {
        val id = tomarPedido()
        cobrarBorrador(id)
        val t = koin.vm<TrackingViewModel>()
        t.entrar()
        val item = t.uiState.cuando { it.cargado && !it.isLoading }.items.single()
        val detalle = koin.vm<VentaDetalleViewModel>()
        t.abrirVenta(item.id)
        detalle.abrir(item.id)
        assertEquals(id, t.uiState.value.ventaAbiertaId)
        // One presentation with quantity 2 gives a single detail line.
        assertEquals(1, detalle.uiState.cuando { it.detalle != null }.detalle!!.lineas.size)
    }

    @Test
    fun `PED-04 edita o quita las ventas guardadas en este equipo`(): Unit = runBlocking {
        // soloLocal keeps the sale on this device, and uuid is the id its local header is saved
        // under.
        val (pago, uuid) = abrirCobro(PagoOrigen.DesdeBorrador, soloLocal = true)
        pago.seleccionarCF()
        // 2500 cents is exactly the 25.00 total, matching totalCentavos below.
        pago.setMontoRecibido(2500)
        pago.guardarLocal(false)
        assertNull(pago.uiState.cuando { it.resultado != null || it.error != null }.error)
        val vm = koin.vm<VentasLocalesViewModel>()
        val v = vm.uiState.cuando { it.ventas.isNotEmpty() }.ventas.single()
        assertEquals(2500L, v.totalCentavos)
        // Started UNDISPATCHED so the collector is already waiting before editar emits the
        // one-time event.
        val editada = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(30_000) { vm.eventoEditarVenta.first() } }
        vm.editar(v)
        assertEquals(uuid, editada.await())
        // Vuelve al POS como pedido abierto con sus líneas.
        val pos = koin.vm<FacturacionViewModel>()
        pos.recargarPedidos(uuid)
        // The pedido returns to the POS with its original line of quantity 2.0.
        assertEquals(2.0, pos.uiState.cuando { it.pedidoActivo.id == uuid && it.pedidoActivo.items.isNotEmpty() }.pedidoActivo.items.single().cantidad)
        // After editing, the sale no longer appears among the saved local sales.
        vm.uiState.cuando { it.ventas.isEmpty() }
    }

    @Test
    fun `PED-04 quitar una venta local la borra del equipo`(): Unit = runBlocking {
        val (pago, uuid) = abrirCobro(PagoOrigen.DesdeBorrador, soloLocal = true)
        pago.seleccionarCF()
        pago.setMontoRecibido(2500)
        pago.guardarLocal(false)
        pago.uiState.cuando { it.resultado != null || it.error != null }
        val vm = koin.vm<VentasLocalesViewModel>()
        vm.pedirEliminar(vm.uiState.cuando { it.ventas.isNotEmpty() }.ventas.single())
        // Deletion goes through a two-step flow: pedirEliminar selects the sale, and
        // confirmarEliminar acts on it.
        vm.confirmarEliminar()
        vm.uiState.cuando { it.ventas.isEmpty() && !it.eliminando }
        // The local header is gone, not just hidden from the list.
        assertNull(koin.koin.get<VentaLocalRepository>().obtenerEncabezado(uuid))
    }

    @Test
    fun `PED-06 descarta un borrador con su motivo`(): Unit = runBlocking {
        val id = tomarPedido()
        val vm = koin.vm<VentaBorradorViewModel>()
        vm.cargar(id)
        vm.uiState.cuando { !it.cargando }
        vm.abrirDialogDescartar()
        vm.updateMotivoDescarte("Cliente se fue")
        vm.confirmarDescarte()
        // The dialog closing and isDescartando clearing mark the end of the discard.
        vm.uiState.cuando { !it.isDescartando && !it.mostrarDialogDescartar }
        // Discarding with a reason removes the draft row from the backend entirely.
        assertNull(b.empresa(1).coleccion("ventas").obtener(id))
    }

    @Test
    fun `PED-07 la caja cobra el borrador y da el cambio`(): Unit = runBlocking {
        val id = tomarPedido(TipoVenta.DIRECTA)
        val r = cobrarBorrador(id).uiState.value.resultado!!
        // 3000 − 2500 = 500 cents, shown as 5.00; setScale(2) fixes the text format.
        assertEquals("5.00", r.cambio!!.setScale(2).toPlainString())
        assertEquals("CONFIRMADA", venta(id).estadoVenta)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `PED-07 sin impresora, Imprimir en el comprobante confirmado dice por que no imprime`() {
        // La impresión que Main.kt lista, con sus preferencias (sin impresora) en la carpeta de la prueba.
        koin.koin.loadModules(listOf(desktopImpresionModule, module {
            single { AperturaCajaApiService(get<HttpClient>()) }
            single { PreferenciasImpresora(carpeta.resolve("impresora.properties")) }
            single { EtiquetadoraDesktop(carpeta.resolve("impresora.properties")) }
        }), allowOverride = true)
        // The draft is taken outside the Compose test, so the panel opens on an existing id.
        val id = runBlocking { tomarPedido(TipoVenta.DIRECTA) }
        val caja = koin.vm<ConfirmarBorradorViewModel>()
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { ConfirmarBorradorPanel(caja, id, 1L, {}, {}) } }
            // A positive total shows the draft has really loaded, not just that loading has
            // stopped.
            waitUntil(timeoutMillis = 30_000) { !caja.uiState.value.cargando && caja.uiState.value.total.signum() > 0 }
            caja.updateMontoCobrar(2500)
            caja.updateMontoRecibido(3000)
            caja.intentarConfirmar(1L)
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Comprobante confirmado").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Imprimir").performClick()
            waitUntil(timeoutMillis = 30_000) {
                // Substring match, because the message can carry more text than this phrase.
                onAllNodesWithText("No hay impresora principal activa", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }

    @Test
    fun `SYNC-04 la venta retenida en el equipo se sube al liberarla`(): Unit = runBlocking {
        // Charged from physical cash register 1 instead of as a draft.
        val (pago, uuid) = abrirCobro(PagoOrigen.DesdeCaja(1))
        pago.seleccionarCF()
        pago.setMontoRecibido(2500)
        // true keeps the sale held on the device, which is why it has no remote id yet.
        pago.guardarLocal(true)
        assertNull(pago.uiState.cuando { it.resultado != null || it.error != null }.error)
        val local = koin.koin.get<VentaLocalRepository>()
        assertNull(local.obtenerEncabezado(uuid)!!.ventaRemoteId)
        val usuario = koin.koin.get<SessionManager>().userInfo.value!!.usuarioEmpresaId
        // Releases and uploads every held sale for the logged-in user.
        koin.koin.get<VentaLoteSyncManager>().liberarTodasYSubir(usuario)
        // Polls every 200 ms, up to 30 s, until the upload gives the local header its remote id.
        val remoto = withTimeout(30_000) { var r: Long? = null; while (r == null) { delay(200); r = local.obtenerEncabezado(uuid)?.ventaRemoteId }; r }
        // The uploaded sale keeps its 25.00 total.
        assertEquals("25.00", venta(remoto).total.toFixed(2))
    }
}
