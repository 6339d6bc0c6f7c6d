/*
 * Renders the money sources screen headlessly against its view model and a seeded in-process
 * backend, using the same per-test setup as the non-UI tests: free port, Koin graph and a login
 * that waits for permissions. The test mixes real clicks on buttons with direct view model calls
 * for input and waits for either on-screen text or view model state. The JUnit timeout caps each
 * test at 120 seconds on top of the 30 second waits.
 */
package com.gartadex.TiendaAppSaaS.fuentes

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui.FuentesScreen
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui.FuentesViewModel
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.di.movimientoFuenteModule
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
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** La pantalla de Fuentes de dinero pintada sin ventana, con su view model contra el backend de prueba. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class FuentesUiTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        // Set before the server and Koin are created, so reads during setup see the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the system choose a free port; the server starts without blocking.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // Suspends until the connector is bound and yields the real port for the base URL.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), fuentesDineroModule, movimientoFuenteModule)
        }
        runBlocking {
            // Fails setup after 30 seconds unless login completes and the session reports
            // permissions.
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // Koin first, then the server, with 100 ms grace and 1000 ms at most.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Checks the semantics tree at the moment of the call; it does not wait.
     */
    private fun ComposeUiTest.hay(t: String) = onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls hay until the text appears; waitUntil throws after 30 seconds.
     */
    private fun ComposeUiTest.esperarTexto(t: String) = waitUntil(timeoutMillis = 30_000) { hay(t) }

    @Test
    fun `FUE-02 FUE-03 Nueva fuente abre el formulario y desactivar un banco advierte por su cuenta bancaria`() = runComposeUiTest {
        val vm = koin.koin.get<FuentesViewModel>()
        // The same view model instance is kept in vm, so the test can both read and drive what the
        // screen shows.
        setContent { TiendaAppSaaSTheme { FuentesScreen(vm, { true }) } }
        // The empty-list message proves the initial load finished with no sources.
        esperarTexto("No hay fuentes de dinero")
        // The form title must not be on screen before the button is pressed.
        assertTrue(!hay("Nueva Fuente de Dinero"))
        // hasClickAction narrows the match to the clickable node carrying this exact text.
        onNode(hasText("Nueva fuente") and hasClickAction()).performClick()
        esperarTexto("Nueva Fuente de Dinero")

        // Fields are filled through the view model instead of typing into the screen's text
        // fields.
        vm.updateForm { it.copy(codigo = "BANCO_BI", nombre = "Banco Industrial", tipoFuente = TipoFuente.BANCO) }
        onNode(hasText("Guardar fuente") and hasClickAction()).performClick()
        // Waits on view model state instead of screen text, until the saved source is the open
        // detail.
        waitUntil(timeoutMillis = 30_000) { vm.uiState.value.detalle?.codigo == "BANCO_BI" }
        // Asks to deactivate the new bank source; the warning about its bank account must then be
        // drawn in the confirmation.
        vm.pedirDesactivar(vm.uiState.value.detalle!!.id)
        esperarTexto("También se desactivará su cuenta bancaria activa.")
    }
}
