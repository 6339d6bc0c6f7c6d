/*
 * Tests the inventory-count workflow through ConteosViewModel and the repositories, against a
 * seeded stub backend served by an in-process Ktor server. Each test gets its own server and Koin
 * graph, and logs in as admin before it starts. The cuando helper bridges the asynchronous view
 * model: it waits for a matching uiState and also for EscriturasEnCurso.cuenta to reach zero.
 * crearInicial builds on it to create an opening count and open its detail. Most tests then either
 * chain view-model actions and check the server-side result through InventarioRepository, or call
 * repositories directly.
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
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosVista
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteosUiState
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteosViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.di.inventarioModule
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ProductosRegistradosFiltroDraft
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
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
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Conteo inicial: captura por escaneo, productos registrados, auditoría, siembra y anulación (ConteosViewModel). */
@org.junit.jupiter.api.Timeout(120)
class ConteoCapturaTest {
    /**
     * Fresh per test; the session file and the folder for synchronised product data are resolved
     * inside it.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        // Set before the modules are built so setup code reading it sees the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the OS pick a free port; the real one is read back from the first resolved
        // connector.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // desktopProductoSyncModule stores its data under the temp folder, so synced catalogs do
        // not leak between tests.
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule, bodegaModule, inventarioModule,
                productoPresentacionesModule, productoModule, conteoInventarioModule, desktopProductoSyncModule(carpeta.resolve("servidor")))
        }
        runBlocking {
            // withTimeoutOrNull returns null after 30 s instead of throwing, so setup continues
            // even if login or permissions never arrive; the tests then fail at their own waits.
            withTimeoutOrNull(30_000) {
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

    /**
     * Returns the first state matching condicion, then suspends until no writes are in progress,
     * so follow-up calls do not race a pending save. The returned value is the matched snapshot,
     * not uiState's latest value. On a 30 s timeout it throws AssertionError carrying the current
     * state.
     */
    private suspend fun ConteosViewModel.cuando(condicion: (ConteosUiState) -> Boolean): ConteosUiState =
        withTimeoutOrNull(30_000) { uiState.first(condicion).also { EscriturasEnCurso.cuenta.first { it == 0 } } }
            ?: throw AssertionError("estado: ${uiState.value}")

    /** Crea el conteo inicial desde su diálogo y lo abre desde la lista. */
    private suspend fun ConteosViewModel.crearInicial(): Long {
        cargarSiEsNecesario()
        // Waits for both warehouses and the list query to be loaded before opening the creation
        // dialog.
        cuando { it.bodegasCargadas && it.listaConsulta != null && !it.isLoading }
        abrirCrearInicial(); setCrearInicialObservacion("Apertura"); confirmarCrearInicial()
        // The dialog counts as closed only when crearInicial is null and the page lists an INICIAL
        // count in BORRADOR; the first BORRADOR entry is taken as the new count.
        val conteo = cuando { st -> st.crearInicial == null && st.page.content.any { it.tipo == "INICIAL" && it.estado == "BORRADOR" } }
            .page.content.first { it.estado == "BORRADOR" }
        abrirDesdeLista(conteo)
        // Waits until the detail shown is this count, proving abrirDesdeLista finished loading.
        cuando { it.detalle?.id == conteo.id }
        return conteo.id
    }

    /**
     * Creates a stock-controlled product with a 12-unit box presentation and barcode, then a
     * warehouse, and captures by scanning. After that it checks the record views and seeds stock
     * from the count.
     */
    @Test
    fun `CON-03 CON-04 CON-07 CON-11 CON-08 captura escaneando, revisa registros y participantes y siembra el stock`(): Unit = runBlocking {
        val producto = koin.koin.get<ProductoRepository>().crearProducto("k-1", CrearProductoRequest(unidadMedidaId = 1, departamentoId = 1,
            categoriaId = 1, nombre = "Galletas", nombreFacturacion = "Galletas", controlaStock = true, requiereVencimiento = false), true).id
        koin.koin.get<PresentacionesRepository>().crearVenta("pv-1", producto, CrearPresentacionVentaRequest(unidadMedidaId = 1,
            nombrePresentacion = "Caja x12", factorConversion = Decimal("12"), precioVenta = Decimal("60"),
            cantidadMinimaVenta = Decimal("1"), codigoBarras = "7401000000012"))
        // Runs after the product and presentation exist on the server, so the synchronised data
        // includes both before scanning.
        koin.koin.get<ProductoSyncRepository>().sincronizar()
        val bodega = koin.koin.get<BodegaRepository>().crear("b-1", CrearBodegaRequest("CEN", "Bodega CEN", "SALA_VENTAS")).id
        val vm = koin.koin.get<ConteosViewModel>()
        val id = vm.crearInicial()
        vm.abrirCapturaInicial(id, desdeDetalle = true)
        // Waits until captures are loaded and the working warehouse is the one just created.
        vm.cuando { it.captura.capturasCargadas && it.captura.bodegaTrabajoId == bodega }
        vm.escanearCaptura("7401000000012")
        // The scanned barcode must select the Caja x12 presentation once its data finishes
        // loading.
        assertEquals("Caja x12", vm.cuando { it.captura.dialogo?.cargandoDatos == false }.captura.dialogo!!.presentacionSeleccionada?.nombre)
        vm.setCapturaCantidad("2")
        vm.confirmarCaptura()
        // Two boxes at factor 12 convert to 2 × 12 = 24 base units; the dialog closing with one
        // capture shows the save succeeded.
        assertEquals("24", vm.cuando { it.captura.dialogo == null && it.captura.capturas.size == 1 }.captura.capturas.single().cantidadBase.toString())
        // Leaves the capture screen and reloads the detail so it reflects the new item.
        vm.volver(); vm.refreshDetalle()
        val item = vm.cuando { it.detalle?.items?.size == 1 }.detalle!!.items!!.single()
        vm.abrirProductosRegistrados()
        // One item and one participant are expected, because only the admin captured.
        val p = vm.cuando { it.productosRegistrados.items.size == 1 && it.productosRegistrados.participantes.size == 1 }.productosRegistrados
        assertEquals(1L, p.participantes.single().totalCapturas)
        // Switches to the REGISTROS view, keeping the current orderings and passing null for both
        // remaining filters.
        vm.aplicarFiltrosProductosRegistrados(ProductosRegistradosFiltroDraft(ConteoRegistrosVista.REGISTROS, p.orden, p.ordenRegistros, null, null))
        val registro = vm.cuando { it.productosRegistrados.registros.size == 1 }.productosRegistrados.registros.single()
        // A record keeps the presentation name and the quantity in presentation units, 2 rather
        // than 24.
        assertEquals("Caja x12" to "2", registro.presentacionNombre to registro.cantidadPresentacion.toString())
        vm.abrirProductoDelConteo(registro.itemId)
        // Opening the record's item must show the same item id as the detail, with its one record.
        assertEquals(item.id, vm.cuando { it.productoDelConteo.item?.registros?.size == 1 }.productoDelConteo.item!!.id)
        vm.volver(); vm.volver()
        // Seeding must confirm the count and leave 24 units available in that warehouse, read
        // independently through InventarioRepository.
        vm.abrirSembrar(); vm.sembrar()
        vm.cuando { it.detalle?.estado == "CONFIRMADO" }
        val stock = koin.koin.get<InventarioRepository>().stockPorProducto(producto, 0, 10).content.single { it.bodegaId == bodega }
        assertEquals("24", stock.cantidadDisponible.toString())
    }

    /**
     * The count is voided between scanning and confirming, so the save fails; the dialog must stop
     * submitting, show an error and still close.
     */
    @Test
    fun `CON-04 una captura que el servidor rechaza deja cerrar el dialogo`(): Unit = runBlocking {
        val producto = koin.koin.get<ProductoRepository>().crearProducto("k-3", CrearProductoRequest(unidadMedidaId = 1, departamentoId = 1,
            categoriaId = 1, nombre = "Galletas", nombreFacturacion = "Galletas", controlaStock = true, requiereVencimiento = false), true).id
        koin.koin.get<PresentacionesRepository>().crearVenta("pv-3", producto, CrearPresentacionVentaRequest(unidadMedidaId = 1,
            nombrePresentacion = "Caja x12", factorConversion = Decimal("12"), precioVenta = Decimal("60"),
            cantidadMinimaVenta = Decimal("1"), codigoBarras = "7401000000012"))
        koin.koin.get<ProductoSyncRepository>().sincronizar()
        val bodega = koin.koin.get<BodegaRepository>().crear("b-3", CrearBodegaRequest("CEN", "Bodega CEN", "SALA_VENTAS")).id
        val vm = koin.koin.get<ConteosViewModel>()
        val id = vm.crearInicial()
        vm.abrirCapturaInicial(id, desdeDetalle = true)
        vm.cuando { it.captura.capturasCargadas && it.captura.bodegaTrabajoId == bodega }
        vm.escanearCaptura("7401000000012")
        vm.cuando { it.captura.dialogo?.cargandoDatos == false }
        // Otro equipo anula el conteo mientras se captura.
        koin.koin.get<ConteoRepository>().anular("a-3", id, "Creado por error")
        vm.setCapturaCantidad("2")
        vm.confirmarCaptura()
        // Once errorDatos is set, isSubmitting must be false, otherwise the dialog could stay
        // blocked.
        assertEquals(false, vm.cuando { it.captura.dialogo?.errorDatos != null }.captura.dialogo!!.isSubmitting)
        vm.cerrarDialogoCaptura()
        assertEquals(null, vm.uiState.value.captura.dialogo)
    }

    /**
     * Sets the on-hand quantity directly three times: 25, then 40, then 10 with reason Merma.
     */
    @Test
    fun `PRO-16 la existencia a mano entra y sale de la bodega principal con su kardex`(): Unit = runBlocking {
        val productos = koin.koin.get<ProductoRepository>()
        val id = productos.crearProducto("k-2", CrearProductoRequest(unidadMedidaId = 1, departamentoId = 1, categoriaId = 1,
            nombre = "Arroz", nombreFacturacion = "Arroz", controlaStock = true, requiereVencimiento = false), true).id
        val bodega = koin.koin.get<BodegaRepository>().crear("b-2", CrearBodegaRequest("CEN", "Bodega CEN", "SALA_VENTAS")).id
        productos.establecerExistencia(id, Decimal("25"), null, null); productos.establecerExistencia(id, Decimal("40"), null, null)
        // Going from 40 down to 10 is recorded as a SALIDA movement.
        assertEquals("SALIDA", productos.establecerExistencia(id, Decimal("10"), null, "Merma").movimiento)
        val inventario = koin.koin.get<InventarioRepository>()
        // The warehouse stock and the product's stockActual must both end at 10, the last value
        // set.
        assertEquals("10", inventario.stockPorProducto(id, 0, 10).content.single { it.bodegaId == bodega }.cantidadDisponible.toString())
        assertEquals("10", productos.obtenerPorId(id).producto.stockActual.toString())
        // The kardex lists newest first: balances 10, 40, 25 after each of the three adjustments.
        assertEquals(listOf("10", "40", "25"), inventario.kardex(id, bodega, 0, 10).content.map { it.stockPosterior.toString() })
    }

    @Test
    fun `CON-10 anula un conteo con su motivo`(): Unit = runBlocking {
        val vm = koin.koin.get<ConteosViewModel>()
        vm.crearInicial()
        // Confirming with no reason is rejected at once; the error is read from uiState.value
        // without waiting.
        vm.abrirAnular()
        vm.confirmarAnulacion()
        assertEquals("Indica el motivo de la anulación", vm.uiState.value.anular?.motivoError)
        vm.updateMotivoAnulacion("Creado por error")
        vm.confirmarAnulacion()
        // With a reason, the count ends ANULADO and keeps the reason given.
        assertEquals("Creado por error", vm.cuando { it.detalle?.estado == "ANULADO" }.detalle!!.motivoAnulacion)
    }
}
