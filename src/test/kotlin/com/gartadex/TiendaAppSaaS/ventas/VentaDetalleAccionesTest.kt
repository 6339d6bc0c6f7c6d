/*
 * Exercises the sale detail actions end to end: settling and paying a credit sale in parts,
 * recording a cash payment into an open register shift, voiding from the detail screen and sharing
 * the receipt as PDF. Setup starts the in-process stub backend, binds three repositories to
 * proxies that fail on any real call, and logs in. Each test creates a real sale through cobrar
 * and opens it in VentaDetalleViewModel. It drives the sale either through view model calls waited
 * on with cuando or through Compose nodes, then checks the state, the rendered panel, the register
 * close summary or the PDF files written.
 */
package com.gartadex.TiendaAppSaaS.ventas

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.PreferenciasImpresora
import com.gartadex.TiendaAppSaaS.desktop.impresion.desktopImpresionModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.AperturaCajaApiService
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
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.GestionCreditoPanel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleConAcciones
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaPanelMode
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.client.HttpClient
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Path
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Acciones del detalle de venta (saldar desde el historial de pagos, anular desde el detalle, compartir el comprobante) contra el backend de prueba. */
@Timeout(120)
class VentaDetalleAccionesTest {
    /**
     * Per-test temporary directory for the session file and, in the VEN-15 tests, the printer
     * properties file.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    /**
     * Builds a JDK dynamic proxy for interface T. toString, hashCode and identity equals answer
     * normally, while any other method throws, which fails the test if the code under test calls
     * it. T must be an interface, or newProxyInstance throws.
     */
    private inline fun <reified T> sinUso(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { p, m, a ->
            when (m.name) { "toString" -> "sinUso"; "hashCode" -> 0; "equals" -> p === a?.get(0); else -> error("no usado: ${m.name}") }
        } as T

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Seeded before the server starts serving.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }
        servidor.start(wait = false)
        // Actual port chosen for port 0.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // Client, money source and physical register repositories are bound to sinUso proxies
        // rather than real implementations.
        val otros = module {
            single { sinUso<ClienteRepository>() }
            single { sinUso<FuenteDineroRepository>() }
            single { sinUso<CajaFisicaRepository>() }
        }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule, otros, ventasModule)
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            // Setup waits up to 30 s for non-empty permissions before any test runs.
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Waits up to 30 s for a matching state and returns it; it does not wait for writes.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Creates and charges a sale in one repository call and returns its id, passing a fresh random
     * UUID string each time. The default line is 3 × 10.00 = 30.00, which is the 3000 cents
     * expected when settling.
     */
    private suspend fun cobrar(
        modalidad: String,
        pagado: String,
        clienteId: Long? = null,
        lineas: List<LineaVentaRequest> = listOf(LineaVentaRequest(productoId = 1, nombreProducto = "Café", cantidad = Decimal("3"), precioUnitario = Decimal("10.00"))),
    ): Long =
        koin.koin.get<VentaRemoteRepository>().cobrarVenta(
            UUID.randomUUID().toString(),
            CobrarVentaRequest(
                CrearVentaRequest(
                    tipoVenta = TipoVenta.DIRECTA, modalidadPago = modalidad, clienteId = clienteId,
                    lineas = lineas,
                ),
                ConfirmarVentaRequest(pagos = listOf(PagoVentaItemRequest(TipoPagoVenta.EFECTIVO, Decimal(pagado))).filter { it.monto.signum() > 0 }),
            ),
        ).id

    @Test
    fun `VEN-08 salda el total de una venta a credito desde el historial de pagos`() = runBlocking<Unit> {
        // The test expects this to be the single collection source offered, since
        // fuentesCobro.single() picks it below.
        b.empresa(1).coleccion("fuentes-dinero").crear(JsonObject(emptyMap()).con("nombre" to "Caja chica", "tipoFuente" to "EFECTIVO"))
        val cliente = b.empresa(1).coleccion("clientes").crear(JsonObject(emptyMap()).con("nombreCompleto" to "Sofía")).long("id")
        val vm = koin.koin.get<VentaDetalleViewModel>()
        // Credit sale of 30.00 with nothing paid, opened in the detail view model.
        vm.abrir(cobrar("CREDITO", "0", cliente))
        vm.uiState.cuando { it.detalle != null }
        vm.abrirGestionCredito()
        assertEquals(VentaPanelMode.GESTION_CREDITO, vm.uiState.value.panelMode)
        vm.abrirSaldarTotal()
        val s = vm.uiState.cuando { it.panelMode == VentaPanelMode.SALDAR_FACTURA && !it.isCargandoFuentesCobro }
        // Settling pre-fills the whole balance: 3 × 10.00 = 3000 cents.
        assertEquals(3000L, s.abono!!.montoCents)
        // Confirming before a source is chosen must produce this message while the payment form
        // stays open.
        vm.confirmarAbono()
        assertEquals("Selecciona una caja o cuenta para registrar el ingreso.", vm.uiState.value.abono!!.error)
        vm.seleccionarFuenteAbono(s.fuentesCobro.single())
        vm.confirmarAbono()
        // Waits until the reloaded detail reports PAGADO.
        val pagada = vm.uiState.cuando { it.detalle?.pago?.estadoPago == "PAGADO" }
        assertEquals("0.00", pagada.detalle!!.pago!!.saldoPendiente.toFixed(2))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `VEN-07 dos abonos a una venta a credito se ven en el historial de pagos`() {
        b.empresa(1).coleccion("fuentes-dinero").crear(JsonObject(emptyMap()).con("nombre" to "Caja chica", "tipoFuente" to "EFECTIVO"))
        val cliente = b.empresa(1).coleccion("clientes").crear(JsonObject(emptyMap()).con("nombreCompleto" to "Sofía")).long("id")
        val vm = koin.koin.get<VentaDetalleViewModel>()
        // The payments run inside runBlocking first; the final state is then rendered in a Compose
        // test, which is not a suspend context.
        val s = runBlocking {
            vm.abrir(cobrar("CREDITO", "0", cliente))
            vm.uiState.cuando { it.detalle != null }
            // Two payments, 15.00 in cash and then 10.00 by transfer, each entered through a
            // freshly opened form.
            for ((tipo, cents) in listOf(TipoPagoVenta.EFECTIVO to 1500L, TipoPagoVenta.TRANSFERENCIA to 1000L)) {
                vm.abrirRegistrarAbono()
                val f = vm.uiState.cuando { it.panelMode == VentaPanelMode.REGISTRAR_ABONO && !it.isCargandoFuentesCobro }
                // Receipt printing is switched off; the print module is loaded only by the VEN-15
                // tests.
                vm.updateImprimirComprobante(false)
                vm.updateAbonoTipoPago(tipo)
                vm.updateAbonoMontoCents(cents)
                // Only the transfer carries a reference, which the panel must show.
                if (tipo == TipoPagoVenta.TRANSFERENCIA) vm.updateAbonoReferencia("BI-88213")
                vm.seleccionarFuenteAbono(f.fuentesCobro.single())
                vm.confirmarAbono()
                // Waits until the history holds 1 payment after the first pass of the loop and 2
                // after the second.
                vm.uiState.cuando { it.detalle?.pago?.abonos?.size == (if (tipo == TipoPagoVenta.EFECTIVO) 1 else 2) }
            }
            vm.uiState.value
        }
        runComposeUiTest {
            // The panel is rendered from the captured detail with no-op callbacks, so only what it
            // displays is checked.
            setContent { TiendaAppSaaSTheme { GestionCreditoPanel(s.detalle!!, s.hoy, {}, {}, {}, {}) } }
            onNodeWithText("Efectivo").assertExists()
            onNodeWithText("Transferencia").assertExists()
            onNodeWithText("BI-88213").assertExists()
            onNodeWithText("Q 15.00").assertExists()
        }
    }

    @Test
    fun `VEN-07 un abono en efectivo en la caja abierta entra a su fuente y al efectivo esperado del cierre`() = runBlocking<Unit> {
        val e = b.empresa(1)
        // A cash source of type CAJA_OPERATIVA is linked to a physical register, and that register
        // has an open shift declaring 200 at opening.
        val efectivo = e.coleccion("fuentes-dinero").crear(JsonObject(emptyMap()).con("nombre" to "Efectivo tienda", "tipoFuente" to "CAJA_OPERATIVA")).long("id")
        val caja = e.coleccion("cajas-fisicas").crear(JsonObject(emptyMap()).con("nombre" to "Caja 1", "fuenteEfectivoId" to efectivo)).long("id")
        val turno = e.coleccion("aperturas-caja").crear(JsonObject(emptyMap()).con("cajaFisicaId" to caja, "fuenteDineroId" to efectivo,
            "estadoApertura" to "ABIERTA", "estado" to "ABIERTA", "montoInicialDeclarado" to 200)).long("id")!!
        val cliente = e.coleccion("clientes").crear(JsonObject(emptyMap()).con("nombreCompleto" to "Sofía")).long("id")
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(cobrar("CREDITO", "0", cliente)) // vendida fuera del turno
        vm.uiState.cuando { it.detalle != null }
        vm.abrirRegistrarAbono()
        val f = vm.uiState.cuando { it.panelMode == VentaPanelMode.REGISTRAR_ABONO && !it.isCargandoFuentesCobro }
        vm.updateImprimirComprobante(false)
        vm.updateAbonoMontoCents(1000)
        // Picks the source offered for this open shift, identified by its aperturaCajaId.
        vm.seleccionarFuenteAbono(f.fuentesCobro.single { it.aperturaCajaId == turno })
        vm.confirmarAbono()
        vm.uiState.cuando { it.detalle?.pago?.abonos?.size == 1 }
        // Reads the close summary through the API service, built on the HttpClient from Koin.
        val cierre = AperturaCajaApiService(koin.koin.get()).obtenerResumenCierre(turno)
        // 200 declared at opening + 10.00 paid = 210.00 expected at close.
        assertEquals("210.00", cierre.montoCierreCalculado.toFixed(2))
        // The source held nothing before, so its balance is just the 10.00 payment.
        assertEquals("10.00", cierre.saldoActualFuente!!.toFixed(2))
        // The payment must be the only movement in the shift breakdown.
        assertEquals(listOf("ABONO_VENTA"), cierre.desglose.map { it.origenTipo })
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `VEN-05 desde el detalle se anula una venta a credito y sin motivo se rechaza`() {
        val cliente = b.empresa(1).coleccion("clientes").crear(JsonObject(emptyMap()).con("nombreCompleto" to "Sofía")).long("id")
        val vm = koin.koin.get<VentaDetalleViewModel>()
        // The sale is created and loaded before the UI is composed.
        runBlocking { vm.abrir(cobrar("CREDITO", "0", cliente)); vm.uiState.cuando { it.detalle != null } }
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { VentaDetalleConAcciones(vm, {}, null) } }
            // A credit sale shows the uncollectible action alongside Anular.
            onNodeWithText("Marcar incobrable").assertExists()
            onNodeWithText("Anular").performClick()
            // Submitting without a motive must show the required-field message.
            onNodeWithText("Anular venta").performClick()
            onNodeWithText("El motivo es obligatorio").assertExists()
            // onNode requires exactly one text field on screen.
            onNode(hasSetTextAction()).performTextInput("Venta duplicada")
            onNodeWithText("Anular venta").performClick()
            onNodeWithText("Sí, anular").performClick()
            // Waits up to 30 s on view model state until the backend reports the sale as ANULADA.
            waitUntil(timeoutMillis = 30_000) { vm.uiState.value.detalle?.estadoVenta == "ANULADA" }
            onNodeWithText("Anulada").assertExists()
        }
    }

    @Test
    fun `VEN-15 comparte el comprobante de una venta en PDF`() = runBlocking<Unit> {
        // Loads the printing module plus a module with the cash API service, printer preferences
        // and label printer, the last two sharing one properties file in the temp directory.
        // allowOverride lets these replace any existing definition of the same type.
        koin.koin.loadModules(listOf(desktopImpresionModule, module {
            single { AperturaCajaApiService(get<HttpClient>()) }
            single { PreferenciasImpresora(carpeta.resolve("impresora.properties")) }
            single { EtiquetadoraDesktop(carpeta.resolve("impresora.properties")) }
        }), allowOverride = true)
        val vm = koin.koin.get<VentaDetalleViewModel>()
        // Cash sale paid in full: 3 × 10.00 = 30.00.
        vm.abrir(cobrar("CONTADO", "30.00"))
        vm.uiState.cuando { it.detalle != null }
        assertTrue(vm.puedeCompartir)
        vm.compartir()
        // Ends on either the share result or its error; the !! fails the test if only the error
        // arrived.
        val doc = vm.uiState.cuando { it.compartir != null || it.errorCompartir != null }.compartir!!
        val pdf = doc.archivos.getValue(FormatoCompartir.CARTA_PDF)
        // Only the first four bytes of the first carta PDF file are checked against the %PDF
        // header.
        assertEquals("%PDF", File(pdf.rutas.first()).readBytes().copyOfRange(0, 4).decodeToString())
        vm.cerrarCompartir()
        // Closing the share sheet clears compartir.
        assertNull(vm.uiState.value.compartir)
    }

    @Test
    fun `VEN-15 el ticket PDF lista los productos en el orden de la venta`() = runBlocking<Unit> {
        koin.koin.loadModules(listOf(desktopImpresionModule, module {
            single { AperturaCajaApiService(get<HttpClient>()) }
            single { PreferenciasImpresora(carpeta.resolve("impresora.properties")) }
            single { EtiquetadoraDesktop(carpeta.resolve("impresora.properties")) }
        }), allowOverride = true)
        val vm = koin.koin.get<VentaDetalleViewModel>()
        // Lines are given in the reverse of productoId order, so sorting by id would put Arroz
        // first and fail the check. The total of 10.00 + 5.00 = 15.00 is paid in cash.
        vm.abrir(cobrar("CONTADO", "15.00", lineas = listOf(
            LineaVentaRequest(productoId = 2, nombreProducto = "Tortillas", cantidad = Decimal("1"), precioUnitario = Decimal("10.00")),
            LineaVentaRequest(productoId = 1, nombreProducto = "Arroz", cantidad = Decimal("1"), precioUnitario = Decimal("5.00")),
        )))
        vm.uiState.cuando { it.detalle != null }
        vm.compartir()
        val doc = vm.uiState.cuando { it.compartir != null || it.errorCompartir != null }.compartir!!
        val ticket = doc.archivos.getValue(FormatoCompartir.TICKET_PDF)
        // Extracts the ticket's text with PDFBox and closes the document after use.
        val texto = Loader.loadPDF(File(ticket.rutas.first())).use { PDFTextStripper().getText(it) }
        // Tortillas must be found before Arroz; if Arroz is missing, the range is empty and the
        // check fails. The extracted text serves as the failure message.
        assertTrue(texto.indexOf("Tortillas") in 0 until texto.indexOf("Arroz"), texto)
    }
}
