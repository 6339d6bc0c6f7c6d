/*
 * Checks the financial panel and the client, product and fiscal reports against one shared data
 * set. After the usual stub server, Koin and login setup, sembrarDatos writes a credit sale, an
 * expense and a purchase into company 1, and each test reads the figures one report view model
 * derives from them. Here cuando only waits for a matching state. quieto is called separately
 * before actions that follow background loads, and waits for pending writes to reach zero plus a
 * short pause. Two tests also render a PDF and check only its header bytes.
 */
package com.gartadex.TiendaAppSaaS.reportes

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
import com.gartadex.TiendaAppSaaS.feature.dashboard.di.dashboardModule
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.HeroTab
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PanelAnaliticoViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.di.reportesClientesModule
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui.EstadoDeudor
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui.ReporteClientesViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.di.reportesFiscalModule
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui.ReporteFiscalViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.di.reportesProductosModule
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.ReporteProductosViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.AlertaProducto
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.entradaStock
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.math.BigDecimal
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Reportes (panel financiero, clientes, productos, fiscal) calculados de ventas, gastos y compras guardados. */
@Timeout(120)
class ReportesTest {
    /**
     * Temporary directory per test for the session file.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Seeded before serving, so the first request already sees the data.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }
        servidor.start(wait = false)
        // Actual port chosen for port 0.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")),
                dashboardModule, reportesClientesModule, reportesProductosModule, reportesFiscalModule)
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            // Blocks up to 30 s until permissions are non-empty; setup fails on timeout.
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
        // Report data is written after login, straight into the backend, so every test starts from
        // the same rows.
        sembrarDatos()
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Waits up to 30 s for a matching state and returns it, without waiting for writes in
     * progress.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /** Espera a que no quede ninguna escritura en curso antes de la siguiente acción. */
    private suspend fun quieto() {
        // Reuses cuando on the write counter, so it times out after 30 s; it then pauses 200 ms
        // more.
        EscriturasEnCurso.cuenta.cuando { it == 0 }
        delay(200)
    }

    private fun fila(coleccion: String, vararg pares: Pair<String, Any?>): Long =
        b.empresa(1).coleccion(coleccion).crear(JsonObject(emptyMap()).con(*pares)).long("id")!!

    /** Una venta de hoy a crédito (4 cafés a 28, costo 15) facturada, un gasto de 30 y una compra con IVA. */
    private fun sembrarDatos() {
        // Worked numbers used below: sales 112 with cost 4 × 15 = 60 and an expense of 30 give a
        // net profit of 22. The client owes 50, the supplier is owed 56, and the purchase carries
        // 6 of tax credit.
        val hoy = b.empresa(1).hoy()
        val cafe = fila("productos", "nombre" to "Café", "costoReferencia" to 15)
        val cliente = fila("clientes", "nombreCompleto" to "Ana López", "tipoCliente" to "CONSUMIDOR_FINAL", "limiteCredito" to 200)
        // Links a client, a FEL document id and a pending balance of 50, which feed the
        // receivables, debtor and top-client figures.
        fila("ventas", "estadoVenta" to "CONFIRMADA", "fechaVenta" to "${hoy}T10:00:00", "clienteId" to cliente, "nombreCliente" to "Ana López",
            "total" to 112, "totalImpuesto" to 12, "documentoFelId" to 9, "pago" to mapOf("saldoPendiente" to 50),
            "lineas" to listOf(mapOf("productoId" to cafe, "nombreProducto" to "Café", "cantidad" to 4, "precioUnitario" to 28, "subtotal" to 112)))
        fila("gastos", "estado" to "REGISTRADO", "fechaGasto" to hoy, "codigo" to "GAS-000001", "montoTotal" to 30)
        // Purchase with 6 of tax and its full 56 still unpaid.
        fila("compras", "estadoCompra" to "CONFIRMADA", "fechaDocumento" to hoy, "total" to 56, "totalImpuesto" to 6, "saldoPendiente" to 56)
    }

    @Test
    fun `DASH-01 panel financiero con ventas, costo, gastos y la lista de ventas`() = runBlocking<Unit> {
        val vm = koin.koin.get<PanelAnaliticoViewModel>()
        vm.cargarSiEsNecesario()
        val r = vm.uiState.cuando { it.resumen != null }.resumen!!
        // 112 − 60 − 30 = 22 net profit.
        assertEquals(listOf("112.00", "60.00", "30.00", "22.00"), listOf(r.ventasTotal, r.costoVentas, r.gastos, r.utilidadNeta).map { it.toFixed(2) })
        // The tab change is issued only after the summary and series loads finish and writes are
        // idle.
        vm.uiState.cuando { !it.isLoading && !it.isLoadingSerie }
        quieto()
        vm.cambiarTab(HeroTab.VENTAS)
        // The single sale row carries cost 60 (4 × 15).
        assertEquals("60.00", vm.uiState.cuando { it.ventas.content.isNotEmpty() }.ventas.content.single().costo.toFixed(2))
    }

    @Test
    fun `RCL-01 reporte de clientes con cartera y top`() = runBlocking<Unit> {
        val vm = koin.koin.get<ReporteClientesViewModel>()
        vm.cargarSiEsNecesario()
        // Ends on data with debt and a top list, or on either error; both errors are asserted null
        // first.
        val s = vm.uiState.cuando { (it.cartera.clientesConDeuda > 0 && it.topClientes.content.isNotEmpty()) || it.errorCartera != null || it.errorTop != null }
        assertEquals(null to null, s.errorCartera to s.errorTop)
        assertEquals("50.00", s.cartera.totalPorCobrar.toFixed(2))
        assertEquals("Ana López" to "112.00", s.topClientes.content.single().let { it.nombre to it.total.toFixed(2) })
        // La venta de Ana no tiene vencimiento: sale en Al día y no en Vencidos.
        vm.cambiarEstadoDeudor(EstadoDeudor.VENCIDO)
        // cargandoDeudores turning false means the filtered list has reloaded.
        assertEquals(emptyList(), vm.uiState.cuando { !it.cargandoDeudores }.deudores.content)
        vm.cambiarEstadoDeudor(EstadoDeudor.AL_DIA)
        assertEquals("Ana López", vm.uiState.cuando { !it.cargandoDeudores }.deudores.content.single().nombre)
    }

    @Test
    fun `RPR-01 panel de productos con el más vendido y su utilidad`() = runBlocking<Unit> {
        val vm = koin.koin.get<ReporteProductosViewModel>()
        vm.cargarSiEsNecesario()
        val panel = vm.uiState.cuando { it.panel != null }.panel!!
        // single() also asserts that Café is the only product sold.
        assertEquals("Café", panel.topVendidos.single().nombre)
        // Profit 112 − 4 × 15 = 52.
        assertEquals("52.00", panel.topUtilidad.single().utilidadQ.toFixed(2))
    }

    @Test
    fun `RFI-01 tablero fiscal con ventas facturadas y crédito de compras`() = runBlocking<Unit> {
        val vm = koin.koin.get<ReporteFiscalViewModel>()
        vm.cargarSiEsNecesario()
        // Both resumenPeriodo and the end of loading are required before the summary is read.
        val s = vm.uiState.cuando { it.resumenPeriodo != null && !it.isLoading }
        assertEquals(listOf("112.00", "12.00"), listOf(s.resumen.facturado, s.resumen.ivaDebito).map { it.toFixed(2) })
        // The purchase summary is awaited on its own until one invoice with credit is counted, and
        // its credit must then be 6.
        assertEquals("6.00", vm.uiState.cuando { it.resumenCompras.facturasConCredito == 1L }.resumenCompras.ivaCredito.toFixed(2))
    }

    @Test
    fun `DASH-03 DASH-05 estado de resultados en PDF y posición del dinero`() = runBlocking<Unit> {
        val vm = koin.koin.get<PanelAnaliticoViewModel>()
        vm.cargarSiEsNecesario()
        val p = vm.uiState.cuando { it.posicion != null }.posicion!!
        // Receivables of 50 make up all of total assets here, and payables of 56 are the unpaid
        // purchase.
        assertEquals(listOf("50.00", "50.00", "56.00"), listOf(p.porCobrarClientes, p.totalActivo, p.porPagarProveedores).map { it.toFixed(2) })
        vm.uiState.cuando { !it.isLoading && !it.isLoadingSerie }
        quieto()
        // The statement dialog is opened before generation is requested.
        vm.abrirDialogEstadoResultados()
        vm.generarEstadoResultados()
        // The first emission of pdfGenerado is awaited up to 30 s; a PDF file starts with the
        // bytes %PDF, and only those four are checked.
        assertEquals("%PDF", String(withTimeout(30_000) { vm.pdfGenerado.first() }.contenido.copyOf(4)))
    }

    @Test
    fun `RPR-02 RPR-03 alertas sin rotar, bajo costo y sin costo, y su PDF`() = runBlocking<Unit> {
        val e = b.empresa(1)
        // Arroz has stock but no sales: 5 × 3 gives the 15 of idle value expected below.
        val arroz = fila("productos", "nombre" to "Arroz", "costoReferencia" to 3)
        // Stock entry into a new main warehouse named Sala.
        e.entradaStock(arroz, fila("bodegas", "nombre" to "Sala", "esPrincipal" to true), BigDecimal("5"), BigDecimal("3"), "COMPRA", null, "admin")
        val leche = fila("productos", "nombre" to "Leche", "costoReferencia" to 10)
        // Pan has no reference cost, so its sale lands in ventasSinCosto.
        val pan = fila("productos", "nombre" to "Pan")
        // Leche at cost 10 sold for 8 makes the loss of 2 expected below.
        fila("ventas", "estadoVenta" to "CONFIRMADA", "fechaVenta" to "${e.hoy()}T11:00:00", "total" to 18, "lineas" to listOf(
            mapOf("productoId" to leche, "cantidad" to 1, "subtotal" to 8), mapOf("productoId" to pan, "cantidad" to 2, "subtotal" to 10)))
        val vm = koin.koin.get<ReporteProductosViewModel>()
        vm.cargarSiEsNecesario()
        // Waits for all three alerts, or for any alert error.
        val s = vm.uiState.cuando { (it.sinRotar != null && it.ventasBajoCosto != null && it.ventasSinCosto != null) || it.alertasConError.isNotEmpty() }
        // An empty error set is asserted before the non-null alerts are used.
        assertEquals(emptySet(), s.alertasConError)
        assertEquals("Arroz" to "15.00", s.sinRotar!!.items.single().let { it.nombre to it.valorParado.toFixed(2) })
        assertEquals("2.00", s.ventasBajoCosto!!.perdidaTotalQ.toFixed(2))
        assertEquals("Pan", s.ventasSinCosto!!.items.single().nombre)
        // Writes are left to settle before the PDF is requested.
        quieto()
        vm.descargarPdf(AlertaProducto.SIN_ROTAR)
        assertEquals("%PDF", String(withTimeout(30_000) { vm.pdfGenerado.first() }.contenido.copyOf(4)))
    }
}
