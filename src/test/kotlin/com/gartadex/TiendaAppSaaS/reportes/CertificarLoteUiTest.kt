/*
 * Renders the fiscal report screen headlessly with the Compose test tools and clicks through it
 * against an in-process test backend. Each test checks the result on screen, in the view model or
 * in the stored records. arrancar starts the backend on a free port, points networkModule at it,
 * registers Koin globally with startKoin and logs in; cerrar stops Koin and then the server. Each
 * test seeds sales or FEL documents straight into company 1's collections. pulsar then walks the
 * screen by exact button text until the expected state appears.
 */
package com.gartadex.TiendaAppSaaS.reportes

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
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
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.di.reportesFiscalModule
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui.ReporteFiscalScreen
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui.ReporteFiscalViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/** Certificar por lote desde la pantalla Fiscal/SAT: el botón de la tarjeta del lote llega al ViewModel. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class CertificarLoteUiTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        // Set first, before any Koin module is built.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Port 0 here and in embeddedServer lets the OS pick a free port; sembrar seeds the
        // backend before the server starts serving it.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // The real port is read back from the started connector to build the API base URL.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // startKoin registers a global context, and starting a second one while it runs fails, so
        // cerrar must call stopKoin after every test.
        koin = startKoin {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), reportesFiscalModule)
        }
        runBlocking {
            withTimeout(30_000) {
                // Logs in and waits until the session has permissions, so screens built afterwards
                // see a signed-in user; the 30 s limit keeps a stalled login from hanging setup.
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        stopKoin()
        // Allows 100 ms of grace and at most 1000 ms for the server to stop.
        servidor.stop(100, 1000)
    }

    /**
     * Creates a confirmed cash sale in company 1 with the given total and no tax, dated the
     * backend's own today at 10:00, and returns its id.
     */
    private fun venta(total: Int): Long = b.empresa(1).coleccion("ventas").crear(JsonObject(emptyMap()).con(
        "estadoVenta" to "CONFIRMADA", "fechaVenta" to "${b.empresa(1).hoy()}T10:00:00", "modalidadPago" to "CONTADO",
        "total" to total, "totalImpuesto" to 0,
    )).long("id")!!

    /**
     * hasText matches the whole text and its case by default, so pulsar("Certificar") hits neither
     * "Certificar por lote" nor "CERTIFICAR". It waits up to 30 s for a clickable node with that
     * text, then clicks the first one.
     */
    private fun ComposeUiTest.pulsar(t: String) {
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(t) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        onAllNodes(hasText(t) and hasClickAction()).onFirst().performClick()
    }

    @Test
    fun `RFI-05 CERTIFICAR en la tarjeta del lote pide confirmación y certifica sus ventas`() {
        val a = venta(20)
        val c = venta(30)
        val vm = koin.koin.get<ReporteFiscalViewModel>()
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { ReporteFiscalScreen(vm, { true }) } }
            pulsar("Certificar por lote")
            pulsar("Ver detalle")
            // The lot card's CERTIFICAR button first opens a confirmation dialog, and that
            // dialog's title is waited for before confirming.
            pulsar("CERTIFICAR")
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Certificar lotes del turno").fetchSemanticsNodes().isNotEmpty() }
            pulsar("Certificar")
            // Polls the backend store until sale a carries a FEL document id.
            waitUntil(timeoutMillis = 30_000) { b.empresa(1).coleccion("ventas").obtener(a)!!.long("documentoFelId") != null }
        }
        val ventas = b.empresa(1).coleccion("ventas")
        assertNotNull(ventas.obtener(c)!!.long("documentoFelId"))
        // Both sales must point to the same document id, so the lot was certified as one document.
        assertEquals(ventas.obtener(a)!!.long("documentoFelId"), ventas.obtener(c)!!.long("documentoFelId"))
    }

    @Test
    fun `RFI-05 la tarjeta del lote muestra su total y sus ventas en quetzales`() {
        venta(20)
        venta(30)
        val vm = koin.koin.get<ReporteFiscalViewModel>()
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { ReporteFiscalScreen(vm, { true }) } }
            pulsar("Certificar por lote")
            pulsar("Ver detalle")
            // Two Quitar buttons mean both sales are listed in the lot.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Quitar").fetchSemanticsNodes().size == 2 }
            // Q 50.00 is the lot total of 20 + 30, and Q 30.00 is one sale; no node's text may
            // contain a dollar sign.
            assertTrue(onAllNodesWithText("Q 50.00").fetchSemanticsNodes().isNotEmpty())
            assertTrue(onAllNodesWithText("Q 30.00").fetchSemanticsNodes().isNotEmpty())
            assertEquals(0, onAllNodes(hasText("$", substring = true)).fetchSemanticsNodes().size)
        }
    }

    @Test
    fun `RFI-05 la lista de las que van con factura individual se abre con sus totales`() {
        venta(20)
        venta(80)
        val vm = koin.koin.get<ReporteFiscalViewModel>()
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { ReporteFiscalScreen(vm, { true }) } }
            pulsar("Certificar por lote")
            // Matched by substring, since the section header can carry more text than this phrase.
            val seccion = hasText("Van con factura individual", substring = true) and hasClickAction()
            waitUntil(timeoutMillis = 30_000) { onAllNodes(seccion).fetchSemanticsNodes().isNotEmpty() }
            // Counts Q 80.00 before opening, so the wait needs a new occurrence and an amount
            // already on screen cannot satisfy it.
            val antes = onAllNodesWithText("Q 80.00").fetchSemanticsNodes().size
            onAllNodes(seccion).onFirst().performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Q 80.00").fetchSemanticsNodes().size > antes }
        }
    }

    @Test
    fun `RFI-02 la lista de documentos FEL muestra sus filas y abrir una sin venta la muestra`() {
        // Sin panel de venta, solo el documento sin venta se abre desde la lista.
        listOf(venta(20) to "7", null to "8").forEach { (v, numero) ->
            b.empresa(1).coleccion("fel-documentos").crear(JsonObject(emptyMap()).con("ventaId" to v, "estado" to "CERTIFICADO",
                "tipoDte" to "FACT", "serie" to "A1", "numero" to numero, "montoTotal" to 20, "montoImpuesto" to 2,
                "fechaEmision" to "${b.empresa(1).hoy()}T10:05:00"))
        }
        val vm = koin.koin.get<ReporteFiscalViewModel>()
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { ReporteFiscalScreen(vm, { true }) } }
            pulsar("Documentos FEL")
            // Both documents list as serie-numero; A1-7, which has a sale, is only waited for,
            // while A1-8 is clicked.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("A1-7").fetchSemanticsNodes().isNotEmpty() }
            pulsar("A1-8")
            // Opening a document without a sale puts it in documentoSinVenta.
            waitUntil(timeoutMillis = 30_000) { vm.uiState.value.documentoSinVenta?.numero == "8" }
        }
    }
}
