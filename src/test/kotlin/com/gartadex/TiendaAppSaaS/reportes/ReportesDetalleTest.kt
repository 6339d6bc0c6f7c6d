/*
 * Covers the fiscal report's documents, purchases with tax credit and consumer-final batch
 * certification, plus the product sheet. It runs against the same in-process stub backend and
 * logged-in admin as the other report tests. Tests write rows straight into company 1 through fila
 * and venta, then open ReporteFiscalViewModel or ReporteProductosViewModel. Each action is issued
 * only after cuando has seen the previous load finish and the write counter reach zero.
 */
package com.gartadex.TiendaAppSaaS.reportes

import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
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
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.MotivoNoConsolidable
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui.ReporteFiscalViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.di.reportesProductosModule
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.ReporteProductosViewModel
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
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Documentos y compras fiscales, lotes de consumidor final y ficha de producto, de los datos guardados. */
@Timeout(120)
class ReportesDetalleTest {
    /**
     * Fresh temporary directory per test, holding the session properties file.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Seeded before the server starts serving requests.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }
        servidor.start(wait = false)
        // Actual port chosen for port 0, read once the server is running.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")),
                reportesProductosModule, reportesFiscalModule)
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            // Blocks until permissions arrive, so each test starts with a ready session; setup
            // fails after 30 s.
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Waits up to 30 s in total for a matching state and then for no writes in progress; it
     * returns the state that matched.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion).also { EscriturasEnCurso.cuenta.first { it == 0 } } }

    private fun fila(coleccion: String, vararg pares: Pair<String, Any?>): Long =
        b.empresa(1).coleccion(coleccion).crear(JsonObject(emptyMap()).con(*pares)).long("id")!!

    /**
     * Confirmed cash sale dated today at 10:00, with zero tax and the given total. Extra pairs are
     * appended after these defaults and are how a test adds a NIT, receptor name or lines.
     */
    private fun venta(total: Int, vararg extra: Pair<String, Any?>): Long = fila("ventas", "estadoVenta" to "CONFIRMADA",
        "fechaVenta" to "${b.empresa(1).hoy()}T10:00:00", "modalidadPago" to "CONTADO", "total" to total, "totalImpuesto" to 0, *extra)

    @Test
    fun `RFI-02 RFI-03 documentos fiscales y compras con crédito del periodo`() = runBlocking<Unit> {
        val v = venta(112, "receptorNit" to "1234567", "receptorNombre" to "Ana López")
        // The certified document points at the sale through ventaId, and the next line points the
        // sale back at it through documentoFelId.
        val doc = fila("fel-documentos", "ventaId" to v, "estado" to "CERTIFICADO", "tipoDte" to "FACT", "serie" to "A1", "numero" to "7",
            "montoTotal" to 112, "montoImpuesto" to 12, "fechaEmision" to "${b.empresa(1).hoy()}T10:05:00")
        b.empresa(1).coleccion("ventas").actualizar(v, "documentoFelId" to doc)
        // Two confirmed purchases today: only the first has tax (6 of 56), so filtering by CON
        // must return just that one.
        fila("compras", "estadoCompra" to "CONFIRMADA", "fechaDocumento" to b.empresa(1).hoy(), "total" to 56, "totalImpuesto" to 6, "nombreProveedor" to "Distribuidora")
        fila("compras", "estadoCompra" to "CONFIRMADA", "fechaDocumento" to b.empresa(1).hoy(), "total" to 20, "totalImpuesto" to 0)
        val vm = koin.koin.get<ReporteFiscalViewModel>()
        vm.cargarSiEsNecesario()
        // The first load must finish before the documents list is opened.
        vm.uiState.cuando { !it.isLoading }
        vm.abrirDocumentos()
        val d = vm.uiState.cuando { it.documentos.isNotEmpty() || it.errorDocumentos != null }
        // The error is checked first, so a failed load is reported as such before the content
        // assertions.
        assertEquals(null, d.errorDocumentos)
        assertEquals(listOf("A1", "Ana López", "112.00"), d.documentos.single().let { listOf(it.serie, it.receptorNombre, it.montoTotal.toFixed(2)) })
        vm.abrirCompras(FiltroCreditoCompra.CON)
        val c = vm.uiState.cuando { it.compras.isNotEmpty() || it.errorCompras != null }
        assertEquals(null, c.errorCompras)
        assertEquals("6.00", c.compras.single().ivaCredito.toFixed(2))
    }

    @Test
    fun `RFI-05 ventas a consumidor final certificadas en un lote`() = runBlocking<Unit> {
        // Four sales: 20 and 30 are anonymous and small, 25 carries a NIT and 80 is anonymous. The
        // expected reasons in creation order are none, none, IDENTIFICADA and MONTO_ALTO, which
        // leaves one batch holding the first two.
        val a = venta(20)
        val c = venta(30)
        venta(25, "receptorNit" to "998877")
        venta(80)
        val vm = koin.koin.get<ReporteFiscalViewModel>()
        vm.cargarSiEsNecesario()
        vm.uiState.cuando { !it.isLoading }
        vm.abrirCertificarLote()
        // Waits until candidates have loaded and the batch loader is idle.
        val s = vm.uiState.cuando { !it.isCargandoLote && it.candidatos.isNotEmpty() }
        assertEquals(listOf(null, null, MotivoNoConsolidable.IDENTIFICADA, MotivoNoConsolidable.MONTO_ALTO), s.candidatos.map { it.motivo })
        assertEquals(listOf(a, c), s.lotes.single().ventaIds)
        // certificarLotes sets confirmacionLotes, which is awaited before confirmarCertificacion
        // is called.
        vm.certificarLotes()
        vm.uiState.cuando { it.confirmacionLotes != null }
        vm.confirmarCertificacion()
        // Waits for any terminal batch state, success or error, so an error ends the wait; the
        // next line then requires the single batch to be certified.
        val fin = vm.uiState.cuando { st -> st.estadosLote.values.any { it is EstadoLote.Certificado || it is EstadoLote.Error } }
        assertEquals(true, fin.estadosLote.values.single() is EstadoLote.Certificado)
        val ventas = b.empresa(1).coleccion("ventas")
        // Both batched sales must point at the same non-null FEL document.
        assertEquals(true, ventas.obtener(a)!!.long("documentoFelId") != null && ventas.obtener(a)!!.long("documentoFelId") == ventas.obtener(c)!!.long("documentoFelId"))
    }

    @Test
    fun `RPR-04 ficha del producto con sus ventas y utilidad`() = runBlocking<Unit> {
        // Worked numbers: 4 units at 28 give 112 in sales; at reference cost 15 the cost is 60, so
        // profit is 52.
        val cafe = fila("productos", "nombre" to "Café", "costoReferencia" to 15)
        venta(112, "lineas" to listOf(mapOf("productoId" to cafe, "cantidad" to 4, "precioUnitario" to 28, "subtotal" to 112)))
        val vm = koin.koin.get<ReporteProductosViewModel>()
        vm.cargarSiEsNecesario()
        // The ficha is opened only once the main panel has loaded.
        vm.uiState.cuando { it.panel != null }
        vm.abrirFicha(cafe)
        // Ends on either the ficha or its error; the error is asserted null before kpis are read.
        val f = vm.uiState.cuando { it.ficha != null || it.fichaError != null }
        assertEquals(null, f.fichaError)
        assertEquals(listOf("112.00", "52.00"), f.ficha!!.kpis.let { listOf(it.ventasQ, it.utilidadQ) }.map { it.toFixed(2) })
    }
}
