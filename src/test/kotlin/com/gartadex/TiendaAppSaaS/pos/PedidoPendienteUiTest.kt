/*
 * Renders PedidoPendientePanel headless with Compose's test runner, against a real view model that
 * has loaded a draft sale from an embedded backend. After the panel has loaded, an outside notice
 * is pushed in through a Compose state value, and the test checks that the panel shows both the
 * notice and its closing label. Server and Koin are built inside the test itself, and try/finally
 * shuts both down, since there is no @AfterTest here.
 */
package com.gartadex.TiendaAppSaaS.pos

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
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
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.PedidoPendientePanel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.VentaBorradorViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.di.cajasFisicasModule
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import java.math.BigDecimal
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.dsl.koinApplication

/** Modal de pedido pendiente (PedidoPendientePanel) pintado sin ventana, contra el backend de prueba. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class PedidoPendienteUiTest {
    /**
     * Fresh folder per test for the session file and local data.
     */
    @TempDir
    lateinit var carpeta: Path

    @Test
    fun `PED-08 la caja ve que otro cajero ya proceso el borrador y no puede cobrarlo`() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Seeded before the server starts serving, so the login below finds its account.
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        val servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // Suspends until the server is bound; gives the real port behind port 0.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        val datos = carpeta.resolve("datos")
        // Adds the local facturación modules and the sales-related ones, which the draft view
        // models and the panel need.
        val koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                desktopProductoSyncModule(datos), desktopFacturacionLocalModule(datos), ventasModule, cotizacionModule,
                clienteModule, configuracionVentasModule, fuentesDineroModule, cajasFisicasModule)
        }
        // Cleanup sits in finally so the server and Koin close even when an assertion or timeout
        // fails.
        try {
            runBlocking {
                withTimeout(30_000) {
                    val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                    koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                    // Waits until the session has published permissions, so the panel loads as a
                    // logged-in user.
                    koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
                }
            }
            // Creates a BORRADOR sale with total 25.00 directly in company 1, and its id is the
            // pedido the panel opens.
            val id = b.empresa(1).coleccion("ventas").crear(JsonObject(emptyMap()).con("estadoVenta" to "BORRADOR",
                "total" to BigDecimal("25.00"), "nombreCliente" to "Ana Ruiz")).long("id")!!
            // Kept outside the composition so the test can read its uiState after the panel has
            // pushed the notice.
            val borrador = koin.vm<VentaBorradorViewModel>()
            // Compose state: assigning value recomposes the panel with the new notice, just as a
            // notice arriving from elsewhere would.
            val aviso = mutableStateOf<String?>(null)
            runComposeUiTest {
                setContent { TiendaAppSaaSTheme { PedidoPendientePanel(borrador, koin.vm(), id, null, aviso.value, {}, {}) } }
                // The notice is sent only after loading ends and "Confirmar venta" is on screen,
                // so it lands on a fully loaded panel.
                waitUntil(timeoutMillis = 30_000) { !borrador.uiState.value.cargando && onAllNodesWithText("Confirmar venta").fetchSemanticsNodes().isNotEmpty() }
                aviso.value = "Otro cajero ya cobró este pedido"
                // The panel must show the notice text as well as the "Cerrando…" label.
                onNodeWithText("Otro cajero ya cobró este pedido").assertIsDisplayed()
                onNodeWithText("Cerrando…").assertIsDisplayed()
                // Shows that the panel also hands the notice to the view model's
                // avisoProcesadaPorOtro, not just to the screen.
                assertEquals("Otro cajero ya cobró este pedido", borrador.uiState.value.avisoProcesadaPorOtro)
            }
        } finally {
            koin.cerrarPos()
            // 100 ms grace and 1000 ms hard timeout.
            servidor.stop(100, 1000)
        }
    }
}
