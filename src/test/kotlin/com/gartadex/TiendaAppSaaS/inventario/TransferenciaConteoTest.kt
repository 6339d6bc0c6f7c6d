/*
 * Drives the transfer and physical-count ViewModels against a stub backend, checking the stock
 * each operation leaves behind. The backend is held in a field so a test can write records
 * directly into its data, as with the 900 presentation. JUnit makes a new instance for each test
 * method, so every test still gets a freshly seeded backend. The Koin graph, the login and cuando
 * work as in the other inventory tests, with cuando also waiting for pending writes to drain. The
 * entrada and stock helpers always work on product 7, so the quantities asserted are product 7's
 * stock in a single bodega.
 */
package com.gartadex.TiendaAppSaaS.inventario

import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.CrearBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.di.bodegaModule
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.di.conteoInventarioModule
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteoProductoUi
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteosViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.di.inventarioModule
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.InventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.transferencia.di.transferenciaModule
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.TransferenciasViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.producto.PRESENTACIONES
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Transferencias y conteos físicos por sus ViewModels contra el backend de prueba con sus rutas. */
@org.junit.jupiter.api.Timeout(120)
class TransferenciaConteoTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * Kept as a field, not a local, so tests can seed backend collections directly and bypass the
     * API.
     */
    private val backend = Backend(BackendConfig(port = 0)).also { it.sembrar() }

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(backend)
        }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                bodegaModule, inventarioModule, productoPresentacionesModule, transferenciaModule, conteoInventarioModule,
                desktopProductoSyncModule(carpeta.resolve("servidor")))
        }
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S =
        withTimeoutOrNull(30_000) { first(condicion).also { EscriturasEnCurso.cuenta.first { it == 0 } } } ?: throw AssertionError("estado: $value")

    private suspend fun bodega(codigo: String): Long =
        koin.koin.get<BodegaRepository>().crear(UUID.randomUUID().toString(), CrearBodegaRequest(codigo, "Bodega $codigo", "SALA_VENTAS")).id

    /**
     * Adds stock of product 7 at unit cost 2.50, the cost the count test's adjustment value
     * depends on.
     */
    private suspend fun entrada(bodegaId: Long, cantidad: String) =
        koin.koin.get<InventarioRepository>().ajustePositivo(UUID.randomUUID().toString(),
            AjusteInventarioRequest(7, bodegaId, Decimal(cantidad), Decimal("2.50")))

    /**
     * Reads product 7's available quantity in one bodega from the first page of 10 rows; single
     * fails if the bodega has no row or more than one.
     */
    private suspend fun stock(bodegaId: Long): String =
        koin.koin.get<InventarioRepository>().stockPorProducto(7, 0, 10).content.single { it.bodegaId == bodegaId }.cantidadDisponible.toString()

    @Test
    fun `TRF-01 TRF-02 TRF-04 TRF-05 crea una transferencia que mueve el stock y la anula`(): Unit = runBlocking {
        val origen = bodega("CEN"); val destino = bodega("NOR")
        entrada(origen, "20")
        // Stores presentation 900 for product 7 straight into company 1's data: a box of 6 that is
        // visible in inventory.
        backend.empresa(1).coleccion(PRESENTACIONES).guardar(900, aJson(PresentacionProductoResponse(
            id = 900, productoId = 7, nombrePresentacion = "Caja x6", factorConversion = Decimal("6"), visibleEnInventario = true)))
        val vm = koin.koin.get<TransferenciasViewModel>()
        vm.cargarSiEsNecesario()
        vm.abrirCrear()
        // Waits until the form has both bodegas before choosing origin and destination.
        vm.uiState.cuando { it.bodegas.size == 2 }
        vm.seleccionarOrigen(origen)
        // Choosing the origin loads its products; product 7 is the only one with stock there.
        val producto = vm.uiState.cuando { it.form.productosOrigen.isNotEmpty() }.form.productosOrigen.single()
        vm.seleccionarProductoEditor(producto)
        vm.uiState.cuando { it.form.editorPresentaciones.isNotEmpty() }
        vm.setEditorPresentacion(900)
        // Two boxes of 6 give 2 × 6 = 12 units, the total checked below.
        vm.setEditorCantidad("2")
        vm.agregarLinea()
        vm.seleccionarDestino(destino)
        vm.setMotivoTraslado("Reposición")
        vm.confirmarCrear()
        val creada = vm.uiState.cuando { it.detalle != null }.detalle!!
        assertEquals("ACTIVA", creada.estado)
        assertEquals("12", creada.totalUnidades.toString())
        // Origin goes from 20 to 20 − 12 = 8 and destination from 0 to 12.
        assertEquals("8", stock(origen)); assertEquals("12", stock(destino))
        // Waits for the list to include the new transfer before cancelling it.
        vm.uiState.cuando { st -> st.page.content.any { it.id == creada.id } }
        vm.abrirAnular()
        vm.updateMotivoAnulacion("Error de bodega")
        vm.confirmarAnulacion()
        vm.uiState.cuando { it.detalle?.estado == "ANULADA" }
        // Cancelling reverses the move: origin returns to 20 and destination to 0, with its stock
        // row still present.
        assertEquals("20", stock(origen)); assertEquals("0", stock(destino))
    }

    @Test
    fun `TRF-01 INV-08 el selector del origen trae todo su stock aunque pase de una pagina`(): Unit = runBlocking {
        val origen = bodega("CEN")
        // 201 products with one unit each, so the origin's stock cannot fit on one page, as the
        // test name says.
        for (producto in 1L..201L) koin.koin.get<InventarioRepository>().ajustePositivo(UUID.randomUUID().toString(),
            AjusteInventarioRequest(producto, origen, Decimal("1"), Decimal("2.50")))
        val vm = koin.koin.get<TransferenciasViewModel>()
        vm.cargarSiEsNecesario()
        vm.abrirCrear()
        vm.uiState.cuando { it.bodegas.size == 1 }
        vm.seleccionarOrigen(origen)
        // Also waits for cargandoProductos to clear, so a count taken while pages are still
        // arriving does not pass by accident.
        assertEquals(201, vm.uiState.cuando { it.form.productosOrigen.isNotEmpty() && !it.form.cargandoProductos }.form.productosOrigen.size)
        // La transferencia rápida desde la ficha de inventario, con la bodega como origen.
        val inv = koin.koin.get<InventarioViewModel>()
        inv.cargarSiEsNecesario()
        inv.uiState.cuando { it.bodegaId == origen && !it.isLoading }
        inv.abrirFicha(7, "Café")
        inv.abrirTransferencia()
        // The quick transfer from the inventory ficha uses the selected bodega as origin, and must
        // also load all 201 products.
        val t = inv.uiState.cuando { st -> st.ficha?.transfer?.let { it.productosOrigen.isNotEmpty() && !it.cargandoProductos } == true }
        assertEquals(201, t.ficha!!.transfer.productosOrigen.size)
    }

    @Test
    fun `CON-01 CON-02 CON-05 CON-06 CON-09 CON-10 crea un conteo, registra, termina y confirma dejando el stock en lo contado y anularlo lo revierte`(): Unit = runBlocking {
        val id = bodega("CEN")
        // 10 units at 2.50 each, so the system quantity is 10.
        entrada(id, "10")
        val vm = koin.koin.get<ConteosViewModel>()
        vm.cargarSiEsNecesario()
        vm.uiState.cuando { it.bodegasCargadas && it.listaConsulta != null && !it.isLoading }
        vm.abrirCrear()
        vm.setFormBodega(id)
        vm.alternarProducto(ConteoProductoUi(7, "Café", null))
        vm.confirmarCrear()
        val item = vm.uiState.cuando { it.detalle?.items?.size == 1 }.detalle!!.items!!.single()
        // The count item captures the system quantity at creation: 10.
        assertEquals("10", item.cantidadSistema.toString())
        vm.abrirRegistro(item)
        vm.uiState.cuando { it.registro?.cargandoPresentaciones == false }
        // 8 units are counted against a system quantity of 10.
        vm.setRegistroCantidad("8")
        vm.confirmarRegistro()
        vm.uiState.cuando { st -> st.registro == null && st.detalle?.items?.single()?.registros?.size == 1 }
        vm.terminarItem(item.id)
        // An item must be TERMINADO before the count can be confirmed.
        vm.uiState.cuando { it.detalle?.items?.single()?.estado == "TERMINADO" }
        vm.abrirConfirmar()
        vm.confirmarConteo()
        val d = vm.uiState.cuando { it.detalle?.estado == "CONFIRMADO" }.detalle!!
        // The difference is counted minus system: 8 − 10 = −2.
        assertEquals("-2", d.items!!.single().diferencia.toString())
        // The adjustment value is −2 × 2.50 = −5.
        assertEquals("-5", d.valorAjuste.toString())
        // Confirming applies the adjustment, so the stock ends at the counted 8.
        assertEquals("8", stock(id))
        assertEquals("CONFIRMADO", vm.uiState.cuando { st -> st.page.content.any { it.estado == "CONFIRMADO" } }.page.content.single().estado)
        vm.abrirAnular()
        vm.updateMotivoAnulacion("Contado en otra bodega")
        vm.confirmarAnulacion()
        vm.uiState.cuando { it.detalle?.estado == "ANULADO" }
        // Cancelling the confirmed count reverses its adjustment and restores the 10.
        assertEquals("10", stock(id))
    }
}
