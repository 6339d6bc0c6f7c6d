/*
 * Runs the product report against a stub backend served in-process on a random local port, with
 * Koin modules pointed at it and the seeded admin logged in before each test. Each test seeds
 * products, applied purchases and confirmed sales straight into company 1's collections through
 * fila. It then drives the report either through ReporteProductosViewModel, waiting on its uiState
 * with cuando, or through the Compose screen, polling with waitUntil. Corrections are checked at
 * the end by reading costoReferencia back from the stored product, so both the screen path and the
 * write are covered. Teardown closes Koin before stopping the server.
 */
package com.gartadex.TiendaAppSaaS.reportes

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.di.reportesProductosModule
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.ReporteProductosScreen
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.ReporteProductosViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Costo de referencia sospechoso frente a la última compra aplicada, y su corrección desde la alerta. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class ReporteProductosCostoTest {
    /**
     * JUnit injects a fresh temporary directory for each test, and the session properties file is
     * resolved inside it, so no saved session carries over from one test to the next.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * Stub backend whose data the embedded server serves and the tests seed and read directly; all
     * three lateinit fields are assigned in arrancar.
     */
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Seeding happens before the server starts, so the first request already sees the seeded
        // data.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }
        servidor.start(wait = false)
        // The real port is only known once the server is running; resolvedConnectors is a suspend
        // call, hence runBlocking.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            // The base URL is built from the resolved port and must end in /api/; the session file
            // lives in the temporary directory.
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")),
                productoModule, reportesProductosModule)
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            // Setup blocks up to 30 s until SessionManager.permisos emits a non-empty value, so
            // every test starts with permissions loaded; a timeout throws and fails setup rather
            // than a later assertion.
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        // Koin is closed first, then the server is stopped with a 100 ms grace period and a 1000
        // ms hard timeout.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Suspends until the flow emits a state matching condicion, then also waits until
     * EscriturasEnCurso.cuenta drops to 0. It returns the state that matched, not a later one, and
     * the whole wait is bounded by 30 s and throws on timeout.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion).also { EscriturasEnCurso.cuenta.first { it == 0 } } }

    /**
     * Creates a row in company 1's collection from the given pairs and returns its generated id;
     * the !! fails the test if the stored row has no id.
     */
    private fun fila(coleccion: String, vararg pares: Pair<String, Any?>): Long =
        b.empresa(1).coleccion(coleccion).crear(JsonObject(emptyMap()).con(*pares)).long("id")!!

    @Test
    fun `RPR-05 corregir el costo de referencia sospechoso desde la alerta`() = runBlocking<Unit> {
        // Worked numbers: reference cost 5, an applied purchase at 20 per unit with factor 1, and
        // 3 units sold for 90. Profit at cost 5 is 90 − 15 = 75 and at cost 20 it is 90 − 60 = 30,
        // so the inflated profit is 45.
        val hoy = b.empresa(1).hoy()
        val azucar = fila("productos", "nombre" to "Azúcar", "costoReferencia" to 5)
        fila("compras", "estadoCompra" to "APLICADA", "fechaDocumento" to hoy, "lineas" to listOf(mapOf("productoId" to azucar, "cantidad" to 10, "costoUnitario" to 20, "factorConversion" to 1)))
        fila("ventas", "estadoVenta" to "CONFIRMADA", "fechaVenta" to "${hoy}T09:00:00", "total" to 90,
            "lineas" to listOf(mapOf("productoId" to azucar, "cantidad" to 3, "subtotal" to 90)))
        val vm = koin.koin.get<ReporteProductosViewModel>()
        vm.cargarSiEsNecesario()
        // Waits for either the alert or an alert error, so a failed load ends the wait at once;
        // the !! on the next line then fails the test.
        val s = vm.uiState.cuando { it.costoSospechoso != null || it.alertasConError.isNotEmpty() }
        // single() also asserts that Azúcar is the only suspicious product.
        val item = s.costoSospechoso!!.items.single()
        assertEquals(listOf("5.00", "20.00", "45.00"), listOf(item.costoReferenciaActual!!, item.costoCorrecto!!, item.utilidadInfladaQ!!).map { it.toFixed(2) })
        // Opening the correction pre-fills the new cost with the last purchase cost, 20.
        vm.abrirCorregirCosto(item)
        assertEquals("20.00", vm.uiState.value.corregirCosto!!.costoNuevo.toFixed(2))
        vm.confirmarCorregirCosto()
        // After confirming, the dialog must close and the alert must come back with no items.
        val fin = vm.uiState.cuando { it.corregirCosto == null && it.costoSospechoso?.items?.isEmpty() == true }
        assertEquals(0, fin.costoSospechoso!!.totalProductos)
        // The stored value is read as text and scaled to 2 decimals; setScale(2) without a
        // rounding mode throws if the stored cost needs rounding.
        assertEquals("20.00", b.empresa(1).coleccion("productos").obtener(azucar)!!.texto("costoReferencia")!!.toBigDecimal().setScale(2).toPlainString())
    }

    @Test
    fun `RPR-01 motor y fuga, y el top de vendidos por unidades o por monto`() {
        val hoy = b.empresa(1).hoy()
        val cafe = fila("productos", "nombre" to "Café", "costoReferencia" to 15)
        // The cost is given as the text 4.90 rather than a number; 10 units at 4.90 cost 49
        // against a subtotal of 50.
        val azucar = fila("productos", "nombre" to "Azúcar", "costoReferencia" to "4.90")
        // Café deja 39 de los 40 de utilidad (98 %); Azúcar vende 10 unidades y deja 1 (margen 2 %).
        fila("ventas", "estadoVenta" to "CONFIRMADA", "fechaVenta" to "${hoy}T09:00:00", "total" to 134, "lineas" to listOf(
            mapOf("productoId" to cafe, "cantidad" to 3, "subtotal" to 84), mapOf("productoId" to azucar, "cantidad" to 10, "subtotal" to 50)))
        // Top by units ranks Azúcar first (10 units against 3). After switching the ranking with
        // the Q control, top by amount ranks Café first (84 against 50).
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { ReporteProductosScreen(koin.koin.get()) { true } } }
            // Loading is asynchronous, so the test polls the semantics tree for up to 30 s until
            // the share text appears before asserting anything.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("98% de tu utilidad", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            onAllNodes(hasText("vende mucho, deja 2%")).onFirst().assertExists()
            // Only clickable rows mentioning uds are considered, and the first of them must be
            // Azúcar.
            onAllNodes(hasText("uds") and hasClickAction()).onFirst().assert(hasText("Azúcar"))
            // Clicking the node described as Q switches the top list from units to amount.
            onAllNodes(hasContentDescription("Q") and hasClickAction()).onFirst().performClick()
            // Waits until the amount ranking has rendered clickable rows labelled vendido.
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("vendido") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            onAllNodes(hasText("vendido") and hasClickAction()).onFirst().assert(hasText("Café"))
        }
    }

    @Test
    fun `RPR-02 la alerta abre su detalle y corrige el costo desde la fila desplegada`() {
        // Same shape as RPR-05 but with 12 units bought: the alert compares reference cost 5
        // against the last applied purchase at 20.
        val hoy = b.empresa(1).hoy()
        val frijol = fila("productos", "nombre" to "Frijol", "costoReferencia" to 5)
        fila("compras", "estadoCompra" to "APLICADA", "fechaDocumento" to hoy, "lineas" to listOf(mapOf("productoId" to frijol, "cantidad" to 12, "costoUnitario" to 20, "factorConversion" to 1)))
        fila("ventas", "estadoVenta" to "CONFIRMADA", "fechaVenta" to "${hoy}T09:00:00", "total" to 90,
            "lineas" to listOf(mapOf("productoId" to frijol, "cantidad" to 3, "subtotal" to 90)))
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { ReporteProductosScreen(koin.koin.get()) { true } } }
            val alerta = hasText("Costo de referencia", substring = true) and hasClickAction()
            waitUntil(timeoutMillis = 30_000) { onAllNodes(alerta).fetchSemanticsNodes().isNotEmpty() }
            // The alert can sit below the visible area, so it is scrolled into view before the
            // click.
            onAllNodes(alerta).onFirst().performScrollTo().performClick()
            // La fila del producto se despliega con su compra y el botón de corrección.
            val fila = hasText("Frijol") and hasContentDescription("Ver compras") and hasClickAction()
            waitUntil(timeoutMillis = 30_000) { onAllNodes(fila).fetchSemanticsNodes().isNotEmpty() }
            onAllNodes(fila).onFirst().performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Corregir costo a", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            // Clicks the button whose label starts with Corregir costo a; a separate Corregir
            // button must appear next.
            onAllNodes(hasText("Corregir costo a", substring = true)).onFirst().performClick()
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Corregir") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            // The exact text Corregir together with a click action identifies the confirm button.
            onAllNodes(hasText("Corregir") and hasClickAction()).onFirst().performClick()
            // The empty message shows the alert reloaded without Frijol.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Ningún costo sospechoso en el período.")).fetchSemanticsNodes().isNotEmpty() }
        }
        // Checks that the write reached the backend, not just the screen.
        assertEquals("20.00", b.empresa(1).coleccion("productos").obtener(frijol)!!.texto("costoReferencia")!!.toBigDecimal().setScale(2).toPlainString())
    }
}
