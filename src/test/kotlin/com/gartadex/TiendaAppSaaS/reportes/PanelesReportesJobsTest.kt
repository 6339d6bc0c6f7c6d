/*
 * Checks the simple financial dashboard, the analytic panel's hide toggles, the analytic header's
 * loading look and the monthly fiscal PDF against an in-process test backend. arrancar starts the
 * backend on a free port and builds a private Koin application, not the global one, with
 * preferences kept in a file under the temp folder. It then logs in and seeds one confirmed sale
 * for today; cerrar closes Koin and the server. The view-model tests wait on StateFlows through
 * cuando. The header test renders a fixed state with a hand-driven clock and uses no backend.
 */
package com.gartadex.TiendaAppSaaS.reportes

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.DesktopPreferenciasPanelFinanciero
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.dashboard.di.dashboardModule
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PreferenciasPanelFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.DashboardFinancieroViewModel
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PanelAnaliticoActions
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PanelAnaliticoUiState
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PanelAnaliticoViewModel
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PanelFinancieroHeader
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.di.reportesFiscalModule
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui.ReporteFiscalViewModel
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
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.LocalDate
import kotlinx.serialization.json.JsonObject
import org.apache.pdfbox.Loader
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Panel financiero simple, preferencias del panel analítico y PDF fiscal del mes contra el backend de prueba. */
@Timeout(120)
class PanelesReportesJobsTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }
        servidor.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            // PreferenciasPanelFinanciero is bound to a properties file in the per-test temp
            // folder, so each test writes its own file.
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")),
                module { single<PreferenciasPanelFinanciero> { DesktopPreferenciasPanelFinanciero(carpeta.resolve("dashboard.properties")) } },
                dashboardModule, reportesFiscalModule)
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
        val hoy = b.empresa(1).hoy()
        // Seeded after login: one confirmed sale today of 112, made of 4 items at 28 each, with 12
        // of tax and FEL document 9. The dashboard assertions expect exactly this sale.
        b.empresa(1).coleccion("ventas").crear(JsonObject(emptyMap()).con("estadoVenta" to "CONFIRMADA", "fechaVenta" to "${hoy}T10:00:00",
            "total" to 112, "totalImpuesto" to 12, "documentoFelId" to 9, "lineas" to listOf(mapOf("cantidad" to 4, "precioUnitario" to 28, "subtotal" to 112))))
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Returns the first state that meets condicion, failing after 30 s instead of hanging.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    @Test
    fun `DASH-06 panel financiero simple con resumen, serie y actividad de hoy`() = runBlocking<Unit> {
        val vm = koin.koin.get<DashboardFinancieroViewModel>()
        vm.cargarSiEsNecesario()
        // Waits until the summary, the series and today's activity have all loaded.
        val s = vm.uiState.cuando { it.cargado && !it.isLoading && !it.isLoadingSerie && it.actividad != null }
        assertEquals(null, s.error)
        // The single seeded sale gives a total of 112.00 and a count of 1.
        assertEquals("112.00" to 1L, s.resumen!!.let { it.ventasTotal.toFixed(2) to it.cantidadVentas })
        assertEquals("112.00", s.actividad!!.totalVentas.toFixed(2))
        assertTrue(s.serie.isNotEmpty())
    }

    @Test
    fun `DASH-04 oculta montos y utilidad, y la utilidad oculta se recuerda`() = runBlocking<Unit> {
        val vm = koin.koin.get<PanelAnaliticoViewModel>()
        vm.toggleMontos()
        assertEquals(false, vm.uiState.value.mostrarMontos)
        vm.toggleUtilidadVisible()
        assertEquals(false, vm.uiState.value.utilidadVisible)
        // Waits until no preference write is in flight, then pauses 300 ms before the setting is
        // read again.
        EscriturasEnCurso.cuenta.cuando { it == 0 }
        delay(300)
        // The view model obtained from Koin again must still report utilidad hidden.
        assertEquals(false, koin.koin.get<PanelAnaliticoViewModel>().uiState.value.utilidadVisible)
    }

    @Test
    @OptIn(ExperimentalTestApi::class)
    fun `DASH-01 al cargar la comparación gira solo el icono del selector, no su texto`() {
        runComposeUiTest {
            // The clock only moves by hand, so the bounds are read at a fixed point 225 ms into
            // the comparison loading state.
            mainClock.autoAdvance = false
            val estado = PanelAnaliticoUiState(hoy = LocalDate(2026, 10, 20), comparando = true, isLoadingComparacion = true)
            setContent { TiendaAppSaaSTheme { PanelFinancieroHeader(estado, PanelAnaliticoActions()) } }
            mainClock.advanceTimeBy(225)
            val caja = onNodeWithContentDescription("Cambiar periodo a comparar").fetchSemanticsNode().boundsInRoot
            // The assertion takes a box wider than tall as an unrotated selector, so only its icon
            // may turn.
            assertTrue(caja.width > caja.height, "el selector quedó girado: $caja")
        }
    }

    @Test
    fun `RFI-04 genera el PDF fiscal del mes`() = runBlocking<Unit> {
        val vm = koin.koin.get<ReporteFiscalViewModel>()
        vm.cargarSiEsNecesario()
        // Waits for the period summary to load before opening the PDF dialog.
        vm.uiState.cuando { it.resumenPeriodo != null && !it.isLoading }
        vm.abrirPdfMensual()
        assertTrue(vm.uiState.value.pdfDialog.visible)
        vm.generarPdfMensual()
        // first() takes the file pdfGenerado emits, failing after 30 s.
        val pdf = withTimeout(30_000) { vm.pdfGenerado.first() }
        assertTrue(pdf.nombre.startsWith("resumen_fiscal_"))
        // PDFBox parses the bytes, and the month's report must be exactly one page.
        Loader.loadPDF(pdf.contenido).use { assertEquals(1, it.numberOfPages) }
        // Reporting the file as saved closes the dialog.
        vm.pdfGuardado(pdf.nombre)
        assertEquals(false, vm.uiState.value.pdfDialog.visible)
    }
}
