/*
 * Renders the expense screen headlessly with the Compose test runner, wired to an in-process Ktor
 * server that serves a seeded stub backend on a free loopback port. Before each test, arrancar
 * starts that server and builds a private Koin application whose network module points at the
 * server's real port. It then logs in as the seeded admin and blocks until the session has
 * permissions; cerrar closes Koin and then stops the server. The tests drive the screen only
 * through visible text, and wait for each text to appear before acting on it.
 */
package com.gartadex.TiendaAppSaaS.gastos

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.gastos.di.gastoModule
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosScreen
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoViewModel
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** La pantalla de Gastos pintada sin ventana, con sus view models contra el backend de prueba. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class GastosUiTest {
    /**
     * JUnit injects this directory before arrancar runs; the session properties file and the
     * product data folder are both resolved inside it.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    /**
     * Built with koinApplication rather than a global start, so every dependency is fetched
     * explicitly through koin.koin and closing it in cerrar discards the whole graph.
     */
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        // Set before any module is built, so code reading this property during setup sees the test
        // value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Seeding puts the data in place that the admin login below relies on.
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the OS choose a free port, and wait = false returns at once instead of
        // blocking the test thread.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                desktopProductoSyncModule(carpeta.resolve("datos")), fuentesDineroModule, gastoModule)
        }
        // withTimeout throws after 30 s, so a login that never completes fails setup instead of
        // hanging.
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                // Suspends until permisos emits a non-empty value, so no test starts before the
                // logged-in session has its permissions.
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Polls the semantics tree for up to 30 s until at least one node has exactly this text;
     * otherwise waitUntil throws and the test fails.
     */
    private fun ComposeUiTest.esperarTexto(t: String) = waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Requiring a click action skips plain labels with the same text, so onNode finds a single
     * node; it fails on zero or several matches.
     */
    private fun ComposeUiTest.pulsar(t: String) = onNode(hasText(t) and hasClickAction()).performClick()

    /**
     * The second argument passed to GastosScreen is a lambda that always returns true; both view
     * models come from the test's Koin graph.
     */
    private fun ComposeUiTest.pantalla() = setContent {
        TiendaAppSaaSTheme {
            GastosScreen(koin.koin.get<GastosViewModel>(), { true }, koin.koin.get<ConsumoInternoViewModel>())
        }
    }

    /**
     * Flow: the empty list appears, Nuevo opens the menu, Gasto de dinero opens the form, and its
     * required source label confirms it is shown.
     */
    @Test
    fun `GAS-01 GAS-03 el listado carga y Nuevo › Gasto de dinero abre el formulario, que exige el monto`() = runComposeUiTest {
        pantalla()
        esperarTexto("No hay gastos registrados")
        pulsar("Nuevo")
        pulsar("Gasto de dinero")
        esperarTexto("Fuente de dinero *")
        // Scrolls before clicking because Registrar may be outside the visible area; submitting
        // with no amount must produce the validation message.
        onNode(hasText("Registrar") and hasClickAction()).performScrollTo().performClick()
        esperarTexto("El monto debe ser mayor a cero")
    }

    /**
     * Flow: the empty list appears, then Nuevo and Consumo interno; picking the Merma reason and
     * pressing Continuar leads to the product picker.
     */
    @Test
    fun `GAS-06 Consumo interno › motivo › Continuar › Agregar producto abre el selector de productos`() = runComposeUiTest {
        pantalla()
        esperarTexto("No hay gastos registrados")
        pulsar("Nuevo")
        pulsar("Consumo interno")
        esperarTexto("Merma")
        pulsar("Merma")
        pulsar("Continuar")
        pulsar("Agregar producto")
        esperarTexto("Seleccionar producto")
    }
}
