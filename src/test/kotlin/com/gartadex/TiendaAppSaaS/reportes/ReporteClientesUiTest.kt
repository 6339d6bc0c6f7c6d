/*
 * Renders the customer report screen headlessly and checks that clicking a customer with an
 * outstanding balance hands that customer's id to the screen's open callback. The single test
 * builds its own backend on a free port, its own private Koin application and its login inline. It
 * then seeds a customer and a credit sale straight into company 1. The finally block tears
 * everything down, so the server stops and Koin closes even when an assertion fails.
 */
package com.gartadex.TiendaAppSaaS.reportes

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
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
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.di.reportesClientesModule
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui.ReporteClientesScreen
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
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

/** Centro de control de clientes pintado sin ventana, con su view model contra el backend de prueba. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class ReporteClientesUiTest {
    @TempDir
    lateinit var carpeta: Path

    @Test
    fun `RCL-02 un cliente con saldo del reporte abre su ficha de Clientes`() {
        // Set first, before any Koin module is built.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the OS choose; the real port is read from the started connector to build the
        // base URL.
        val servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // A private Koin application rather than the global one, closed in finally.
        val koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), reportesClientesModule)
        }
        try {
            // Logs in and waits for permissions, so the screen loads as a signed-in user.
            runBlocking {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
            }
            val e = b.empresa(1)
            // A final-consumer customer with a credit limit of 200.
            val cliente = e.coleccion("clientes").crear(JsonObject(emptyMap()).con("nombreCompleto" to "Ana López",
                "tipoCliente" to "CONSUMIDOR_FINAL", "limiteCredito" to 200)).long("id")!!
            // A confirmed sale of 112 for that customer with 50 still pending, which is the
            // balance the report shows.
            e.coleccion("ventas").crear(JsonObject(emptyMap()).con("estadoVenta" to "CONFIRMADA", "fechaVenta" to "${e.hoy()}T10:00:00",
                "clienteId" to cliente, "nombreCliente" to "Ana López", "total" to 112, "pago" to mapOf("saldoPendiente" to 50)))
            val abiertos = mutableListOf<Long>()
            runComposeUiTest {
                // koin.koin.get() infers the view model type from the screen's parameter; the
                // trailing lambda records each customer id the screen asks to open.
                setContent { TiendaAppSaaSTheme { ReporteClientesScreen(koin.koin.get()) { abiertos += it } } }
                // Finds the customer's row by the name text together with a click action.
                val fila = hasText("Ana López") and hasClickAction()
                waitUntil(timeoutMillis = 30_000) { onAllNodes(fila).fetchSemanticsNodes().isNotEmpty() }
                onAllNodes(fila).onFirst().performClick()
                // Exactly one open request, carrying the seeded customer's id.
                assertEquals(listOf(cliente), abiertos)
            }
        } finally {
            // Runs even when the test fails, releasing Koin and the server's port.
            koin.close()
            servidor.stop(100, 1000)
        }
    }
}
