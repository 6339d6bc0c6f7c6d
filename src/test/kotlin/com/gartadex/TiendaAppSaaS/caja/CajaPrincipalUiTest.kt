/*
 * Renders CajaPrincipalScreen without a window and drives it as a cashier would, against an
 * in-process stub backend served by a Ktor CIO server on a free loopback port. Before each test,
 * setup seeds the backend and starts the global Koin context with the network module pointed at
 * that port. It then logs in as the admin and waits until permissions arrive, so view models
 * fetched later see a live session. The test writes sales and notices straight into the backend,
 * switches sections by click and keyboard, and waits on view-model state or rendered text rather
 * than fixed delays. Teardown stops Koin before the server.
 */
package com.gartadex.TiendaAppSaaS.caja

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaHistorialViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaPrincipalScreen
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaPrincipalSeccion
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenDetalles
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.di.desktopFacturacionLocalModule
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.di.aperturaCajaModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request.CrearAvisoRequest
import com.gartadex.TiendaAppSaaS.feature.avisos.di.avisoModule
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.AvisoRepository
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.ColorAviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.VisibilidadAviso
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.di.movimientoFuenteModule
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.math.BigDecimal
import java.nio.file.Path
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/** CajaPrincipalScreen pintada sin ventana, con los view models del programa contra el backend de prueba. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class CajaPrincipalUiTest {
    /**
     * A fresh folder per test holds the session properties file and the local data folder, so no
     * state leaks between runs.
     */
    @TempDir
    lateinit var carpeta: Path
    /**
     * Set in arrancar, which must run first. The server, Koin application and backend live exactly
     * one test.
     */
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * The same backend instance is served over HTTP and written to directly by the test, so direct
     * inserts are visible to the app on its next fetch.
     */
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        // Set before Koin starts, so any code that reads this property while the modules are built
        // sees the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // sembrar seeds the backend, which must include the admin account that setup logs in with.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the OS pick a free port, and wait = false returns as soon as the server
        // starts instead of blocking the test thread.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // resolvedConnectors suspends until the socket is bound, giving the real port behind the
        // port 0 request.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        val datos = carpeta.resolve("datos")
        koin = startKoin { // NuevoPedidoContent (Facturar) toma sus view models de GlobalContext, como en el programa
            // The base URL ends in /api/, so every client request reaches the stub routes on the
            // chosen port.
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                desktopProductoSyncModule(datos), desktopFacturacionLocalModule(datos), ventasModule, cotizacionModule,
                clienteModule, configuracionVentasModule, fuentesDineroModule, movimientoFuenteModule, aperturaCajaModule, avisoModule)
        }
        // Login is bounded to 30 seconds, so a stuck backend fails setup instead of hanging until
        // the class timeout.
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                // The wait ends at the first non-empty permission set. Fetching view models before
                // then could show a screen with no permissions.
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // The global context is cleared first, because startKoin in the next test fails if a
        // context is already running.
        stopKoin()
        // Gives in-flight calls up to 100 ms to finish and forces shutdown after 1000 ms.
        servidor.stop(100, 1000)
    }

    /**
     * Adds one confirmed 10.00 sale, paid in cash, to company 1 under shift turno, timed at 09:00
     * today. Each call creates a separate sale, so the server-side count grows by one per call.
     */
    private fun ventaNube(turno: Long, cliente: String) = b.empresa(1).coleccion("ventas").crear(JsonObject(emptyMap()).con(
        "aperturaCajaId" to turno, "estadoVenta" to "CONFIRMADA", "total" to BigDecimal("10.00"), "nombreCliente" to cliente,
        "fechaVenta" to "${LocalDate.now()}T09:00:00",
        "pago" to mapOf("abonos" to listOf(mapOf("tipoPago" to "EFECTIVO", "monto" to BigDecimal("10.00")))),
    ))

    /** Enfoca la pestaña [tab] (dentro de la pantalla) y pulsa [k], como un cajero con el teclado. */
    private fun ComposeUiTest.pulsar(tab: String, k: Key) =
        onNode(hasText(tab) and hasClickAction()).apply { requestFocus(); performKeyInput { pressKey(k) } }

    /**
     * Polls the semantics tree until any node shows t. Both the wait and the test fail after 30
     * seconds.
     */
    private fun ComposeUiTest.esperarTexto(t: String) = waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun `CPR-01 cambia entre Facturar, Historial, Resumen y Notas, F5 refresca y Esc cierra el detalle`() {
        val hoy = LocalDate.now().toString()
        // Creates an open shift, opened today at 08:00 with 200.00 declared, directly in the
        // backend. Its generated id comes back as a JSON primitive and is parsed to Long.
        val turno = (b.empresa(1).coleccion("aperturas-caja").crear(JsonObject(emptyMap()).con(
            "numeroTurno" to 1L, "cajaFisicaId" to 7L, "nombreCaja" to "Caja 1", "nombreCajero" to "Ana", "estadoApertura" to "ABIERTA",
            "fechaOperativa" to hoy, "fechaHoraApertura" to "${hoy}T08:00:00", "montoInicialDeclarado" to BigDecimal("200.00"),
        ))["id"] as JsonPrimitive).content.toLong()
        ventaNube(turno, "Ana Ruiz")
        // The shift is read through the app repository, so the screen gets the same model the
        // program would pass it.
        val apertura = runBlocking { koin.koin.get<AperturaCajaRepository>().obtenerPorId(turno) }
        val historial = koin.koin.get<CajaHistorialViewModel>()
        val resumen = koin.koin.get<CajaResumenViewModel>()
        val avisos = koin.koin.get<AvisosViewModel>()
        // Counts calls to the back callback. Escape should close an open detail without calling
        // it, and should call it once when nothing is open.
        var volver = 0
        runComposeUiTest {
            setContent {
                // The section is hoisted here and updated by the screen's change callback. Without
                // this state, clicking a tab would not switch the section.
                var seccion by remember { mutableStateOf(CajaPrincipalSeccion.VENTA) }
                TiendaAppSaaSTheme {
                    // The lambda that increments volver is the screen's back action asserted on
                    // below.
                    CajaPrincipalScreen(apertura, koin.koin.get(), koin.koin.get(), historial, resumen, avisos,
                        CajaResumenDetalles(), true, { volver++ }, {}, false, seccion, { seccion = it }, {})
                }
            }
            onNode(hasText("Historial") and hasClickAction()).performClick()
            esperarTexto("Ana Ruiz")
            onNodeWithText("Ana Ruiz").performClick()
            // The selection is checked in view-model state, not in text, because the name Ana Ruiz
            // stays on screen whether or not the detail is open.
            waitUntil(timeoutMillis = 30_000) { historial.uiState.value.ventaSeleccionada != null }
            pulsar("Historial", Key.Escape)
            // Uses the default one-second waitUntil timeout, since closing the detail is local and
            // needs no backend call.
            waitUntil { historial.uiState.value.ventaSeleccionada == null }
            assertEquals(0, volver)
            // This sale is added after the list loaded, so it can only appear if F5 fetches again.
            ventaNube(turno, "Luis Paz")
            pulsar("Historial", Key.F5)
            esperarTexto("Luis Paz")

            onNode(hasText("Resumen") and hasClickAction()).performClick()
            // Two sales exist by now, Ana Ruiz and Luis Paz. Eva Gil below raises the count to 3
            // only after the F5 refresh.
            waitUntil(timeoutMillis = 30_000) { resumen.uiState.value.ventasServidorCount == 2 }
            ventaNube(turno, "Eva Gil")
            pulsar("Resumen", Key.F5)
            waitUntil(timeoutMillis = 30_000) { resumen.uiState.value.ventasServidorCount == 3 }

            onNode(hasText("Notas") and hasClickAction()).performClick()
            // Waits for the initial load to settle. Otherwise the notice created next could arrive
            // with that load and the F5 check would prove nothing.
            waitUntil(timeoutMillis = 30_000) { avisos.uiState.value.let { !it.isLoading && !it.isRefreshing } }
            // The notice is created through the app repository with the first color and visibility
            // values, so it exists only on the server until the list refreshes.
            runBlocking { koin.koin.get<AvisoRepository>().crear("n1", CrearAvisoRequest("Cambiar rollo de la impresora",
                ColorAviso.entries.first().name, VisibilidadAviso.entries.first().name, false)) }
            pulsar("Notas", Key.F5)
            esperarTexto("Cambiar rollo de la impresora")
            pulsar("Notas", Key.Escape)
            // With no detail open on Notas, Escape reaches the back callback and the count moves
            // from 0 to 1.
            assertEquals(1, volver)
        }
    }
}
