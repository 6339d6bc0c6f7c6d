/*
 * Runs the cash-register opening screen headlessly against an in-process stub backend and checks
 * the amount recorded by the opened shift. Before each test, a seeded backend starts on a free
 * loopback port. A Koin graph is then built with that port in its network base URL, and an admin
 * login is awaited until SessionManager reports permissions. The server must be up before Koin is
 * built, and the session must be ready before the screen's view model is taken. The test adds a
 * register straight into the backend, drives AperturaCajaScreen through clicks and direct
 * view-model calls, then reads the result from the view model's state.
 */
package com.gartadex.TiendaAppSaaS.caja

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
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.di.aperturaCajaModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaScreen
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Mi caja pintada sin ventana: la tarjeta de la estación, su «Abrir caja» y el conteo del efectivo inicial. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class MiCajaUiTest {
    /**
     * JUnit gives each test a fresh directory, so the session file written by the login never
     * carries over between tests.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * Kept in a field so the test can write records directly into the backend instead of going
     * through the API.
     */
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // Port 0 lets the OS pick a free port; resolvedConnectors suspends until the server is
        // bound and yields the real port used in the base URL below.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), fuentesDineroModule, aperturaCajaModule)
        }
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                // Blocks until the permissions flow emits a non-empty value, so the test never
                // starts on a half-loaded session; the single 30-second timeout covers device
                // info, login and this wait.
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        // Koin is closed first; the server then gets 100 ms of grace and at most 1000 ms before it
        // is forced down.
        servidor.stop(100, 1000)
    }

    @Test
    fun `CAJ-01 CAJ-02 Mi caja muestra la estacion y abre turno contando el efectivo inicial`() {
        // Created before the view model is fetched, so the screen's first load already finds this
        // register for company 1.
        b.empresa(1).coleccion("cajas-fisicas").crear(JsonObject(emptyMap()).con(
            "codigo" to "C-1", "nombre" to "Caja mostrador", "estado" to "ACTIVA", "modoDispositivo" to "FLEXIBLE"))
        val vm = koin.koin.get<AperturaCajaViewModel>()
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { AperturaCajaScreen(viewModel = vm, onCerrarSesion = {}) } }
            // Matches only nodes that have both the text and a click action, so a plain label with
            // the same wording is not picked.
            val boton = { t: String -> onNode(hasText(t) and hasClickAction()) }
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Caja mostrador").fetchSemanticsNodes().isNotEmpty() }
            boton("Abrir caja").performClick()
            waitUntil(timeoutMillis = 30_000) { vm.uiState.value.preparacion != null }
            boton("Contar efectivo").performClick()
            waitUntil { onAllNodesWithText("Contar efectivo inicial").fetchSemanticsNodes().isNotEmpty() }
            // Reading the first argument as a denomination in cents and the second as a count
            // gives 2 × 100.00 + 3 × 20.00 = 260.00, the total the screen must show and the final
            // assertion checks.
            vm.actualizarConteoApertura(10_000, 2)
            vm.actualizarConteoApertura(2_000, 3)
            boton("Usar este monto (hay diferencia)").performClick()
            waitUntil { onAllNodesWithText("Q 260.00").fetchSemanticsNodes().isNotEmpty() }
            boton("Abrir caja").performClick()
            waitUntil(timeoutMillis = 30_000) { vm.uiState.value.aperturaActiva != null }
        }
        // toFixed(2) turns the declared amount into a two-decimal string, so the check does not
        // depend on how the number type prints itself.
        assertEquals("260.00", vm.uiState.value.aperturaActiva!!.montoInicialDeclarado.toFixed(2))
    }
}
