/*
 * Tests the delivery follow-up on VentaDetalleViewModel, opening a sale from a notification deep
 * link, and opening a sale from the financial panel, all against a stub backend on a random
 * loopback port. Setup matches the printing tests without a printer: it seeds the backend, starts
 * it, builds Koin with three fail-fast repository proxies, and logs in, waiting until permisos is
 * non-empty. Sales are charged through cobrar, and each test waits for view-model states with
 * cuando. One test takes the ViewModel's final state and renders SeguimientoVentaPanel in a
 * Compose UI test.
 */
package com.gartadex.TiendaAppSaaS.ventas

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.navigation.DeepLinkResolver
import com.gartadex.TiendaAppSaaS.desktop.navigation.PendingDeepLink
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.domain.CajaFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CobrarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.LineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.dashboard.di.dashboardModule
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.OverlayDetalle
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PanelAnaliticoViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SeguimientoCallbacks
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SeguimientoVentaPanel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.lang.reflect.Proxy
import java.nio.file.Path
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Seguimiento de un pedido y apertura de una venta desde una notificación o desde el panel, contra el backend de prueba. */
@Timeout(120)
class VentaSeguimientoJobsTest {
    /**
     * A fresh folder per test holds sesion.properties, so saved sessions do not leak between
     * tests.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    /**
     * Any call beyond toString, hashCode or equals throws "no usado", so a test that reaches these
     * repositories fails at once. T must be an interface for Proxy.
     */
    private inline fun <reified T> sinUso(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { p, m, a ->
            when (m.name) { "toString" -> "sinUso"; "hashCode" -> 0; "equals" -> p === a?.get(0); else -> error("no usado: ${m.name}") }
        } as T

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }
        servidor.start(wait = false)
        // The base URL passed to networkModule needs the port chosen by the OS, which is only
        // known after the connector binds.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // The three repositories are replaced by proxies that fail on use.
        val otros = module {
            single { sinUso<ClienteRepository>() }
            single { sinUso<FuenteDineroRepository>() }
            single { sinUso<CajaFisicaRepository>() }
        }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule, otros, ventasModule, dashboardModule)
        }
        // Tests begin only once the session holds permissions, waiting at most 30 s.
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Returns immediately if the current state already matches, and otherwise fails after 30 s.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * The single line gives a total of 3 × 10.00 = 30.00. tipo selects the sale type, which the
     * tests use to get a delivery flow. The payment is dropped when its amount is not positive.
     */
    private suspend fun cobrar(modalidad: String, pagado: String, clienteId: Long? = null, tipo: TipoVenta = TipoVenta.DIRECTA): Long =
        koin.koin.get<VentaRemoteRepository>().cobrarVenta(
            UUID.randomUUID().toString(),
            CobrarVentaRequest(
                CrearVentaRequest(
                    tipoVenta = tipo, modalidadPago = modalidad, clienteId = clienteId,
                    lineas = listOf(LineaVentaRequest(productoId = 1, nombreProducto = "Café", cantidad = Decimal("3"), precioUnitario = Decimal("10.00"))),
                ),
                ConfirmarVentaRequest(pagos = listOf(PagoVentaItemRequest(TipoPagoVenta.EFECTIVO, Decimal(pagado))).filter { it.monto.signum() > 0 }),
            ),
        ).id

    @Test
    fun `VEN-13 avanza el pedido paso a paso y lo marca no entregado`() = runBlocking<Unit> {
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(cobrar("CONTADO", "30.00", tipo = TipoVenta.CON_PREP_Y_ENTREGA))
        // A CON_PREP_Y_ENTREGA sale starts in PENDIENTE.
        assertEquals("PENDIENTE", vm.uiState.cuando { it.detalle != null }.detalle!!.estadoLogistico)
        vm.abrirSeguimiento()
        vm.avanzarEstadoLogistico()
        // Waiting for isSubmittingLogistica to clear keeps the next action from overlapping the
        // one still in flight.
        vm.uiState.cuando { it.detalle?.estadoLogistico == "EN_PREPARACION" && !it.isSubmittingLogistica }
        vm.marcarNoEntregado()
        val s = vm.uiState.cuando { it.detalle?.estadoLogistico == "NO_ENTREGADO" && !it.isSubmittingLogistica }
        assertNull(s.errorLogistica)
        vm.marcarNoEntregado()
        // A second no-delivery mark on a closed order is rejected with this message in
        // errorLogistica.
        assertEquals("El pedido ya fue cerrado", vm.uiState.cuando { it.errorLogistica != null }.errorLogistica)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `VEN-13 un pedido entregado ya no muestra boton para avanzar`() {
        val vm = koin.koin.get<VentaDetalleViewModel>()
        // The state is gathered inside runBlocking and handed out, so the Compose test runs
        // outside the coroutine.
        val s = runBlocking {
            vm.abrir(cobrar("CONTADO", "30.00", tipo = TipoVenta.CON_PREPARACION))
            // A CON_PREPARACION sale advances three times, through EN_PREPARACION, LISTO and
            // ENTREGADO. Before each advance the test waits until no logistics request is pending.
            for (estado in listOf("EN_PREPARACION", "LISTO", "ENTREGADO")) {
                vm.uiState.cuando { it.detalle != null && !it.isSubmittingLogistica }
                vm.avanzarEstadoLogistico()
                vm.uiState.cuando { it.detalle?.estadoLogistico == estado && !it.isSubmittingLogistica }
            }
            vm.uiState.value
        }
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { SeguimientoVentaPanel(s.detalle!!, false, false, null, false, true, SeguimientoCallbacks()) } }
            onNodeWithText("Seguimiento al cliente").assertExists()
            // Once an order is ENTREGADO, the rendered panel still shows the follow-up section but
            // offers no "Avanzar" button.
            onNodeWithText("Avanzar").assertDoesNotExist()
        }
    }

    @Test
    fun `VEN-17 una notificacion VENTA lleva a Ventas y abre esa venta`() = runBlocking<Unit> {
        val id = cobrar("CONTADO", "30.00")
        // A referenciaTipo of "ninguna" yields no link, while "venta" yields one that resolves to
        // the Ventas route.
        assertNull(PendingDeepLink.de(NotificacionResponse(referenciaTipo = "ninguna", referenciaId = id)))
        val link = PendingDeepLink.de(NotificacionResponse(referenciaTipo = "venta", referenciaId = id))!!
        assertEquals(Screen.Ventas.route, DeepLinkResolver.resolver(link)!!.ruta)
        val vm = koin.koin.get<VentaDetalleViewModel>()
        // The sale id is taken from the link, not from the local id, so the deep link itself must
        // carry it.
        vm.abrir(link.referenciaId!!)
        assertEquals(id, vm.uiState.cuando { it.detalle != null }.detalle!!.id)
    }

    @Test
    fun `DASH-02 abre una venta desde el panel financiero`() = runBlocking<Unit> {
        val id = cobrar("CONTADO", "30.00")
        val panel = koin.koin.get<PanelAnaliticoViewModel>()
        panel.abrirVenta(id)
        // The state is read right after abrirVenta without waiting, so the overlay type and id
        // must already be set by then.
        val s = panel.uiState.value
        assertEquals(OverlayDetalle.VENTA to id, s.overlay to s.overlayId)
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(s.overlayId!!)
        // The total is 3 × 10.00 = 30.00, formatted with two decimals.
        assertEquals("30.00", vm.uiState.cuando { it.detalle != null }.detalle!!.total.toFixed(2))
        panel.cerrarOverlay()
        assertNull(panel.uiState.value.overlay)
    }
}
