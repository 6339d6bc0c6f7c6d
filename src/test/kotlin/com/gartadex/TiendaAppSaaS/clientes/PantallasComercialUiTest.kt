/*
 * Renders client, supplier, quotation and financial-panel screens with runComposeUiTest, without a
 * window, against an in-process Ktor server running the test backend. arrancar gives each test a
 * fresh backend, server and global Koin context, and it logs in and waits for permissions before
 * any test body runs. cerrar tears down Koin and the server. Tests create data through
 * repositories with runBlocking before composing. They then wait on visible text and click
 * semantics nodes, and one test drives DesktopNavHost to check what the back stack restores.
 */
package com.gartadex.TiendaAppSaaS.clientes

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.desktop.navigation.DesktopNavHost
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.di.reportesClientesModule
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.DesktopPreferenciasPanelFinanciero
import com.gartadex.TiendaAppSaaS.desktop.navigation.ClienteVentasContent
import com.gartadex.TiendaAppSaaS.desktop.navigation.PanelesCliente
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.CrearClienteRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.di.cajasFisicasModule
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.di.segmentoUbicacionModule
import com.gartadex.TiendaAppSaaS.feature.compra.di.compraModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CrearCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.LineaCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionesScreen
import com.gartadex.TiendaAppSaaS.feature.dashboard.di.dashboardModule
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PreferenciasPanelFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PanelAnaliticoScreen
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CobrarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.LineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.gastos.di.gastoModule
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.CrearProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.di.proveedorModule
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ProveedoresScreen
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * Pantallas de clientes, proveedores, cotizaciones y panel financiero pintadas sin ventana contra el
 * backend de prueba; los paneles del hub del cliente toman sus view models de GlobalContext, como en el programa.
 */
@Timeout(180)
@OptIn(ExperimentalTestApi::class)
class PantallasComercialUiTest {
    /**
     * JUnit supplies a fresh temporary directory for each test; the session and dashboard
     * preference files are placed in it.
     */
    @TempDir
    lateinit var carpeta: Path
    /**
     * Started in arrancar and stopped in cerrar; its real port is only known after start.
     */
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        // System properties are process-wide, so this value also stays set for later tests in the
        // same JVM.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // sembrar is called on the backend before the server starts serving it.
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the OS pick a free port on loopback, and wait = false returns right after
        // start instead of blocking the test thread.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // The chosen port is read from the running connector, which is why Koin is built after
        // this line with that port in the base URL.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // startKoin fills the global context that the hub panels read, and starting it again
        // without stopKoin throws, so cerrar must always stop it.
        koin = startKoin {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule, ventasModule, compraModule,
                clienteModule, segmentoUbicacionModule, proveedorModule, cotizacionModule, fuentesDineroModule, gastoModule, dashboardModule, cajasFisicasModule, reportesClientesModule,
                module { single<PreferenciasPanelFinanciero> { DesktopPreferenciasPanelFinanciero(carpeta.resolve("dashboard.properties")) } })
        }
        // Logs in with remember = true and then waits for a non-empty permission set; all three
        // steps share one 30 second limit, and running out fails the setup.
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        stopKoin()
        // Koin is stopped before the server, which then gets a 100 ms grace period and a 1000 ms
        // timeout.
        servidor.stop(100, 1000)
    }

    private fun ComposeUiTest.esperar(t: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(t, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun ComposeUiTest.esperarSin(t: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(t, substring = true)).fetchSemanticsNodes().isEmpty() }

    // La navegación se hace en el hilo de la interfaz, como un clic real.
    private fun ComposeUiTest.pulsar(m: SemanticsMatcher) {
        // Only the first match is used, so several matching nodes are allowed, but that node must
        // carry an OnClick action.
        val nodo = onAllNodes(m).onFirst().fetchSemanticsNode()
        runOnUiThread { nodo.config[SemanticsActions.OnClick].action!!() }
    }

    /**
     * A blocking wrapper, because these test methods are not suspend functions.
     */
    private fun cliente(nombre: String): Long = runBlocking {
        koin.koin.get<ClienteRepository>().crearCliente(UUID.randomUUID().toString(), CrearClienteRequest(nombres = nombre)).id
    }

    @Test
    fun `CLI-07 CLI-09 el hub del cliente muestra su historial de ventas y su estado de cuenta`() {
        val ana = cliente("Ana López")
        runBlocking {
            // A credit sale of 1 × 45.00 with no payments, so the amount stays owed and shows in
            // both the history and the statement.
            koin.koin.get<VentaRemoteRepository>().cobrarVenta(UUID.randomUUID().toString(), CobrarVentaRequest(
                CrearVentaRequest(tipoVenta = TipoVenta.DIRECTA, modalidadPago = "CREDITO", clienteId = ana,
                    lineas = listOf(LineaVentaRequest(productoId = 1, nombreProducto = "Café", cantidad = Decimal("1"), precioUnitario = Decimal("45.00")))),
                ConfirmarVentaRequest(pagos = emptyList())))
        }
        runComposeUiTest {
            setContent {
                TiendaAppSaaSTheme {
                    Column {
                        // Both panels are stacked in one Column at 400 dp each, so one composition
                        // holds the sales history and the account statement.
                        ClienteVentasContent(ana, Modifier.height(400.dp))
                        PanelesCliente.ClienteEstadoCuentaContent(ana, Modifier.height(400.dp))
                    }
                }
            }
            esperar("Historial de ventas")
            // The sale number has to appear in both panels, so at least two nodes must carry it.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("V-000001", substring = true)).fetchSemanticsNodes().size >= 2 }
            // The statement panel has loaded once its total-to-collect label appears.
            esperar("Total por cobrar")
        }
    }

    @Test
    fun `RCL-02 del cliente abierto desde el centro de control se vuelve al centro y Clientes queda en su lista`() {
        val ana = cliente("Ana López")
        runBlocking {
            koin.koin.get<VentaRemoteRepository>().cobrarVenta(UUID.randomUUID().toString(), CobrarVentaRequest(
                CrearVentaRequest(tipoVenta = TipoVenta.DIRECTA, modalidadPago = "CREDITO", clienteId = ana,
                    lineas = listOf(LineaVentaRequest(productoId = 1, nombreProducto = "Café", cantidad = Decimal("1"), precioUnitario = Decimal("45.00")))),
                ConfirmarVentaRequest(pagos = emptyList())))
        }
        runComposeUiTest {
            lateinit var nav: NavHostController
            setContent {
                nav = rememberNavController()
                // Only the two screens this test visits are in the graph, and the start
                // destination is the control center.
                TiendaAppSaaSTheme { DesktopNavHost(nav, listOf(Screen.CentroControlClientes, Screen.Clientes), Screen.CentroControlClientes) }
            }
            esperar("Ana López")
            // Clicking the client row in the control center opens its hub there, shown by the
            // sales history heading.
            pulsar(hasText("Ana López") and hasClickAction())
            esperar("Historial de ventas")
            // The clickable control-center text leads back, and the top-clients text confirms the
            // control center is showing again.
            pulsar(hasText("Centro de control") and hasClickAction())
            esperar("Top clientes")
            // Como el menú: vuelve a Clientes con el estado que guardó.
            runOnIdle { nav.navigate(Screen.Clientes.route) { launchSingleTop = true; restoreState = true; popUpTo(nav.graph.findStartDestination().id) { saveState = true } } }
            // The create-client action shows that Clientes opened on its list.
            esperar("Nuevo cliente")
            // No history node may remain, so the hub opened from the control center was not
            // carried into the restored Clientes state.
            onAllNodes(hasText("Historial de ventas")).assertCountEquals(0)
        }
    }

    @Test
    fun `PRV-01 la X del buscador quita la busqueda y vuelve a listar todos`() {
        runBlocking {
            val repo = koin.koin.get<ProveedorRepository>()
            // Two suppliers, so the search for one name has another one to hide.
            repo.crearProveedor(UUID.randomUUID().toString(), CrearProveedorRequest(nombre = "Distribuidora Luna"))
            repo.crearProveedor(UUID.randomUUID().toString(), CrearProveedorRequest(nombre = "Abarrotes Sol"))
        }
        runComposeUiTest {
            // guardarArchivo is a stub that returns true.
            setContent { TiendaAppSaaSTheme { ProveedoresScreen(koin.koin.get(), guardarArchivo = { true }) } }
            esperar("Abarrotes Sol")
            // onNode requires exactly one node with a text action, and the IME action submits the
            // typed query.
            onNode(hasSetTextAction()).apply { performTextInput("Luna"); performImeAction() }
            // The search has been applied once the supplier whose name does not match is gone.
            esperarSin("Abarrotes Sol")
            // The clear button is found by its click action together with the Limpiar content
            // description.
            onNode(hasClickAction() and androidx.compose.ui.test.hasContentDescription("Limpiar")).performClick()
            // Both suppliers are back, so clearing reloads the full list.
            esperar("Abarrotes Sol")
            esperar("Distribuidora Luna")
        }
    }

    @Test
    fun `COT-01 COT-03 la tabla de cotizaciones abre el documento de la elegida`() {
        val ana = cliente("Ana López")
        runBlocking {
            // Two lines, 2 × 10.00 and 5 × 2.00; the second line's product name is what later
            // proves the document was opened.
            koin.koin.get<CotizacionRepository>().crear(CrearCotizacionRequest("2026-05-10",
                listOf(LineaCotizacionRequest(1, "Café", Decimal("2"), Decimal("10.00"), orden = 1),
                    LineaCotizacionRequest(2, "Pan", Decimal("5"), Decimal("2.00"), orden = 2)), clienteId = ana))
        }
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { CotizacionesScreen(koin.koin.get(), koin.koin.get(), guardarArchivo = { true }) } }
            esperar("COT-000001")
            // The quotation number can show in more than one node, so the first clickable one is
            // used to open it.
            onAllNodes(hasText("COT-000001") and hasClickAction()).onFirst().performClick()
            // The document heading and the second line's product must both be drawn before the
            // test passes.
            esperar("COTIZACIÓN")
            esperar("Pan")
        }
    }

    @Test
    fun `DASH-01 el panel financiero deja el esqueleto al cargar el periodo`() {
        runComposeUiTest {
            setContent {
                TiendaAppSaaSTheme {
                    // All three screen dependencies are resolved from koin by type; onCerrar and
                    // guardarPdf are stubs.
                    PanelAnaliticoScreen(koin.koin.get(), koin.koin.get(), koin.koin.get(), onCerrar = {}, guardarPdf = { true })
                }
            }
            // The test passes once the period-result heading is drawn.
            esperar("Resultado del periodo")
        }
    }
}
