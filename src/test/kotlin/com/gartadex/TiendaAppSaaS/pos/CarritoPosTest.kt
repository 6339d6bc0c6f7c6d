/*
 * Runs the POS cart ViewModel end to end against a Backend served by an embedded Ktor server on a
 * free local port. Each test seeds products or combos into company 1 of that backend, then opens
 * the POS so it syncs the catalogue into a local database under the JUnit temp folder. After that
 * the test acts through FacturacionViewModel and waits on its StateFlows. Setup logs in and waits
 * for permissions and user info before any test body runs. Teardown goes through cerrarPos, which
 * lets ViewModel coroutines finish and closes the database before JUnit deletes the folder.
 */
package com.gartadex.TiendaAppSaaS.pos

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.di.desktopFacturacionLocalModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionEvent
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.NuevoPedidoContent
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemRepartoIntent
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.RepartoSurtidoIntent
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ComboFiguraUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ComboNivelUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ComboUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.SurtidoRepartidorDialog
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoOrigen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.inventario.di.inventarioModule
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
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
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor

/** Carrito del POS (FacturacionViewModel) sobre el catálogo que sincroniza del stand-in. */
@Timeout(120)
class CarritoPosTest {
    /**
     * JUnit gives each test a fresh folder, and both sesion.properties and the datos folder live
     * inside it, so sessions and local orders do not carry over between tests.
     */
    @TempDir
    lateinit var carpeta: Path
    /**
     * Created and started per test in arrancar, and stopped in cerrar only after the Koin graph is
     * closed, so ViewModel jobs can still reach it while they wind down.
     */
    private lateinit var servidor: EmbeddedServer<*, *>
    /**
     * An isolated KoinApplication rather than the global context. Only the test that renders
     * NuevoPedidoContent also registers it globally with startKoin.
     */
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        // Set before any Koin module is built, so whatever reads PROPIEDAD_CARPETA_DATOS during
        // construction sees the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Seeded before the server starts serving, so the login below has data to authenticate
        // against.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the OS pick a free port, so parallel or leftover servers do not collide.
        // wait = false returns as soon as the engine is up instead of blocking the test thread.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // The real port is only known after binding. It is read from the first connector and then
        // put into the API base URL.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // The same datos folder goes to both the product sync module and the local facturacion
        // module, so the synced catalogue and the saved orders share one location.
        val datos = carpeta.resolve("datos")
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                desktopProductoSyncModule(datos), desktopFacturacionLocalModule(datos), ventasModule, cotizacionModule,
                clienteModule, configuracionVentasModule, inventarioModule)
        }
        // Login is done once per test under a 30-second limit. The session flows are awaited
        // because login finishing does not by itself guarantee that SessionManager has published
        // permissions and user info.
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                // first suspends until the permission set is non-empty; a StateFlow that already
                // holds permissions returns at once.
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
                koin.koin.get<SessionManager>().userInfo.first { it != null } // la base local se abre con la empresa de la sesión
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // Runs before the server stops, because POS coroutines such as the catalogue sync may
        // still be calling it while cerrarPos waits for them.
        koin.cerrarPos()
        stopKoin() // el de NuevoPedidoContent, si una prueba lo pinta
        // Gives in-flight requests 100 ms of grace and forces shutdown after 1000 ms.
        servidor.stop(100, 1000)
    }

    /**
     * A StateFlow replays its current value, so this returns at once when the condition already
     * holds. Otherwise it suspends until a matching state arrives, and it throws
     * TimeoutCancellationException after 30 seconds.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /** Producto con una presentación en el backend de prueba (lo que el catálogo sincroniza). */
    private fun producto(nombre: String, categoria: String = "Granos", barras: String? = null, costo: Double = 5.0,
                         vararg extra: Pair<String, Any?>): Long {
        // All seeded data goes into company 1, the same company whose session the login opens.
        val e = b.empresa(1)
        // codigoInterno is the first three characters of the name, so "Arroz 01" and "Arroz 02"
        // share "Arr". The id the backend assigns is read back with long("id").
        val id = e.coleccion("productos").crear(JsonObject(emptyMap()).con("nombre" to nombre, "codigoInterno" to nombre.take(3),
            "categoriaNombre" to categoria, "precioCosto" to costo, "fechaUltimaModificacion" to e.ahora(), *extra)).long("id")!!
        // Each product gets exactly one principal presentation priced at 10. The totals asserted
        // below are built from that price, for example 2 units giving 2000.
        e.coleccion("presentaciones-producto").crear(JsonObject(emptyMap()).con("productoId" to id, "nombrePresentacion" to "Unidad",
            "esPrincipal" to true, "precioVenta" to 10, "codigoBarras" to barras, "unidadNombre" to "Unidad",
            "unidadAbreviatura" to "u", "permitirDescuento" to true))
        // The backend id is returned so tests can compare it with productoId on cart lines.
        return id
    }

    /** El POS abierto con el catálogo ya sincronizado. */
    private suspend fun abrirPos(): FacturacionViewModel {
        // Going through vm registers the ViewModel in the per-Koin ViewModelStore, which is what
        // lets cerrarPos later wait for its coroutines.
        val pos = koin.vm<FacturacionViewModel>()
        // All four flags must settle and the product list must be non-empty. A POS that is still
        // initialising or syncing would otherwise ignore or lose the actions that follow.
        pos.uiState.cuando { !it.inicializando && !it.sincronizando && !it.cargandoCatalogo && it.productos.isNotEmpty() }
        val local = koin.koin.get<VentaLocalRepository>()
        // Polls every 50 ms until the active order's header exists in the local repository. Cart
        // operations issued before that point would target an order that is not yet stored.
        withTimeout(30_000) { while (local.obtenerEncabezado(pos.uiState.value.pedidoActivo.id) == null) delay(50) }
        return pos
    }

    /**
     * Adds the first presentation of the product whose name matches exactly. It then returns only
     * after the line count grows, so callers can read the new line right away.
     */
    private suspend fun FacturacionViewModel.agregar(nombre: String, cantidad: Double = 1.0) {
        val p = uiState.value.productos.first { it.nombre == nombre }
        val antes = uiState.value.pedidoActivo.items.size
        agregarItemConCantidad(p, p.presentaciones.first().id, cantidad)
        uiState.cuando { it.pedidoActivo.items.size > antes }
    }

    /**
     * Starting the collector UNDISPATCHED makes it subscribe before accion runs, so an event
     * emitted during accion is not missed. The first event after that is returned, with a
     * 30-second limit.
     */
    private suspend fun <T> Flow<T>.tras(accion: () -> Unit): T = kotlinx.coroutines.coroutineScope {
        val r = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(30_000) { first() } }
        accion()
        r.await()
    }

    @Test
    fun `POS-01 busca en el catalogo por texto, categoria o solo combos y carga mas`(): Unit = runBlocking {
        // 61 products in all, 60 numbered and one in another category. The first page loaded holds
        // 60 of them, which is why hayMasProductos must be true.
        repeat(60) { producto("Arroz %02d".format(it)) }
        producto("Café molido", categoria = "Bebidas")
        val pos = abrirPos()
        assertEquals(60, pos.uiState.value.productos.size)
        assertTrue(pos.uiState.value.hayMasProductos)
        // Mientras una recarga sigue en vuelo, "cargar más" no hace nada: se repite como al desplazar.
        withTimeout(30_000) { while (pos.uiState.value.productos.size != 61) { pos.cargarMasProductos(); delay(100) } }
        // The lowercase query "café" must match "Café molido", so the search ignores case.
        pos.setBusqueda("café")
        assertEquals(listOf("Café molido"), pos.uiState.cuando { it.productos.size == 1 }.productos.map { it.nombre })
        // The text filter is cleared before the category filter is applied, so the category check
        // is not narrowed by the earlier search.
        pos.setBusqueda("")
        pos.setCategoria("Bebidas")
        assertEquals("Bebidas", pos.uiState.cuando { it.productos.size == 1 }.productos.single().categoria)
        // No combos are seeded, so the combos-only view must come out empty, and choosing it
        // clears the selected category back to null.
        pos.setSoloCombos()
        assertEquals(null, pos.uiState.cuando { it.soloCombos && it.productos.isEmpty() }.categoriaSeleccionada)
    }

    @Test
    fun `POS-02 escanear un codigo de barras agrega el producto y uno desconocido avisa`(): Unit = runBlocking {
        val id = producto("Azúcar", barras = "7501001")
        val pos = abrirPos()
        // tras subscribes to events before the scan, so the BarcodeEncontrado emitted while adding
        // is caught.
        assertEquals(FacturacionEvent.BarcodeEncontrado("Azúcar"), pos.events.tras { pos.agregarPorCodigoBarras("7501001") })
        assertEquals(id, pos.uiState.cuando { it.pedidoActivo.items.isNotEmpty() }.pedidoActivo.items.single().productoId)
        // A code that no seeded presentation carries produces BarcodeNoEncontrado instead of
        // adding a line.
        assertEquals(FacturacionEvent.BarcodeNoEncontrado, pos.events.tras { pos.agregarPorCodigoBarras("000") })
    }

    @Test
    fun `POS-03 el buscador muestra solo lo ultimo escrito y agrega con cantidad`(): Unit = runBlocking {
        producto("Frijol negro")
        producto("Maíz")
        val pos = abrirPos()
        // An empty query followed at once by "Frijol" exercises the case where results arrive out
        // of order. The wait requires loading to be finished and the shown query to be "Frijol",
        // so single() fails if stale results from "" remain.
        pos.setBusquedaBuscador("")
        pos.setBusquedaBuscador("Frijol")
        val p = pos.uiState.cuando { !it.cargandoBuscador && it.busquedaBuscador == "Frijol" }.productosBuscador.single()
        assertEquals("Frijol negro", p.nombre)
        // A quantity of 3 yields one line whose cantidad is 3.0, not three separate lines.
        pos.agregarItemConCantidad(p, p.presentaciones.first().id, 3.0)
        assertEquals(3.0, pos.uiState.cuando { it.pedidoActivo.items.isNotEmpty() }.pedidoActivo.items.single().cantidad)
    }

    @Test
    fun `POS-04 suma, resta, comenta y quita lineas del carrito`(): Unit = runBlocking {
        producto("Aceite")
        val pos = abrirPos()
        pos.agregar("Aceite")
        // lineaId identifies the line across every later operation. Each wait uses singleOrNull,
        // so a second line appearing makes the condition false and the test times out.
        val linea = pos.uiState.value.pedidoActivo.items.single().lineaId
        pos.sumarItem(linea)
        pos.uiState.cuando { it.pedidoActivo.items.singleOrNull()?.cantidad == 2.0 }
        pos.restarItem(linea)
        pos.uiState.cuando { it.pedidoActivo.items.singleOrNull()?.cantidad == 1.0 }
        pos.comentarItem(linea, "sin bolsa")
        pos.uiState.cuando { it.pedidoActivo.items.singleOrNull()?.comentario == "sin bolsa" }
        pos.eliminarItem(linea)
        pos.uiState.cuando { it.pedidoActivo.items.isEmpty() }
    }

    @Test
    fun `POS-05 el descuento de linea baja el precio unitario`(): Unit = runBlocking {
        producto("Harina")
        val pos = abrirPos()
        pos.agregar("Harina")
        // Opening the dialog for a line starts it at 0 percent. The change to 10 applies only when
        // the dialog is closed with cerrarDescuentoLinea.
        pos.abrirDescuentoLinea(pos.uiState.value.pedidoActivo.items.single().lineaId)
        assertEquals(0.0, pos.uiState.cuando { it.descuentoLinea != null }.descuentoLinea!!.descuentoPct)
        pos.cambiarDescuentoLinea(10.0)
        pos.cerrarDescuentoLinea()
        // 10 percent off the unit price of 10 gives 9.0. The wait is for any price below 10, and
        // the exact value is then checked with a 0.001 tolerance.
        assertEquals(9.0, pos.uiState.cuando { it.pedidoActivo.items.single().precioUnitario < 10.0 }.pedidoActivo.items.single().precioUnitario, 0.001)
    }

    @Test
    fun `POS-07 un combo del catalogo entra al carrito con su precio repartido entre sus productos`(): Unit = runBlocking {
        // A closed combo priced at 15 references both products with quantity 1, using the id of
        // each product's single presentation. Bought separately, the two would cost 20.
        val e = b.empresa(1)
        val ids = listOf(producto("Hamburguesa"), producto("Gaseosa"))
        val detalles = ids.map { id -> mapOf("productoId" to id, "cantidad" to 1,
            "presentacionId" to e.coleccion("presentaciones-producto").filtrar { it.long("productoId") == id }.single().long("id")) }
        e.coleccion("combos").crear(JsonObject(emptyMap()).con("tipo" to "CERRADO", "codigoInterno" to "CMB-1", "nombre" to "Combo burger",
            "estado" to true, "precioVenta" to 15, "detalles" to detalles, "fechaUltimaModificacion" to e.ahora()))
        val pos = abrirPos()
        // The combo list is a separate flow from uiState.productos, so it is awaited on its own.
        val combo = withTimeout(30_000) { pos.combosCatalogo.first { it.isNotEmpty() } }.single()
        pos.agregarComboAlCarrito(combo)
        val linea = pos.uiState.cuando { it.pedidoActivo.items.isNotEmpty() }.pedidoActivo.items.single()
        assertTrue(linea.esCombo)
        assertEquals(listOf("Hamburguesa", "Gaseosa"), linea.lineasComboSnapshot.map { it.nombreProducto })
        // The 15 of the combo is spread over its snapshot lines, so price times quantity summed
        // over them equals 15, not 20. The order total also equals 15.
        assertEquals(15.0, linea.lineasComboSnapshot.sumOf { it.precioUnitario * it.cantidad }, 0.001)
        assertEquals(15.0, pos.uiState.value.total, 0.001)
    }

    @Test
    fun `POS-12 el carrito se muestra en la pantalla del cliente mientras se pide`(): Unit = runBlocking {
        // The customer display emitter is not in the base modules, so it is loaded here, with null
        // for its last two arguments.
        koin.koin.loadModules(listOf(module { single { PantallaClienteEmisor(get(), null, null) } }))
        producto("Té")
        val pos = abrirPos()
        val emisor = koin.koin.get<PantallaClienteEmisor>()
        pos.agregar("Té", 2.0)
        pos.mostrarEnPantallaCliente()
        val estado = emisor.estado.cuando { it.lineas.isNotEmpty() }
        assertEquals(listOf("Té"), estado.lineas.map { it.nombre })
        // 2 units at 10 give 20, and the emitter reports that total as 2000, in hundredths.
        assertEquals(2000L, estado.totales.total)
        pos.ocultarEnPantallaCliente()
        // After hiding, the emitter's set of uses must empty out.
        emisor.usos.cuando { it.isEmpty() }
    }

    @Test
    fun `POS-08 un surtido repartido entra al carrito como una linea`(): Unit = runBlocking {
        val a = producto("Dulce A")
        val c = producto("Dulce B")
        val pos = abrirPos()
        // Combo 90 and level 91 are not seeded in the backend; the line is built from the intent
        // alone. Its total is the level price, 100, times comboCantidad, 1.
        pos.agregarSurtido(RepartoSurtidoIntent(comboId = 90, comboNivelId = 91, comboCantidad = 1.0,
            items = listOf(ItemRepartoIntent(a, 6.0), ItemRepartoIntent(c, 6.0)), nombreCombo = "Bolsa", nombreNivel = "Docena", precioNivel = 100.0))
        val linea = pos.uiState.cuando { it.pedidoActivo.items.isNotEmpty() }.pedidoActivo.items.single()
        assertTrue(linea.esSurtido)
        // The line name joins the combo and level names with " - ".
        assertEquals("Bolsa - Docena", linea.nombre)
        assertEquals(100.0, pos.uiState.value.total, 0.001)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `POS-08 al editar un surtido el dialogo conserva la cantidad de combos de la linea`() {
        // A pure Compose test with no ViewModel and no backend: a surtido combo with one level of
        // two figures, priced at 100.
        val figuras = listOf(ComboFiguraUiModel(1, 11, "Dulce A"), ComboFiguraUiModel(2, 12, "Dulce B"))
        val combo = ComboUiModel(id = 90, nombre = "Bolsa", precioEfectivo = 100.0, esSurtido = true,
            niveles = listOf(ComboNivelUiModel(91, "Docena", 100.0, 12.0, 1.0, false, figuras)))
        // The line being edited carries comboCantidad 3.0. The assertion checks that the dialog
        // returns that value and not some other quantity.
        val linea = RepartoSurtidoIntent(90, 91, 3.0, listOf(ItemRepartoIntent(1, 6.0), ItemRepartoIntent(2, 6.0)), "Bolsa", "Docena", 100.0)
        var confirmado: RepartoSurtidoIntent? = null
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { SurtidoRepartidorDialog(combo, linea, onDismiss = {}, onConfirmar = { confirmado = it }) } }
            // Aceptar is pressed twice, and waitUntil then blocks until onConfirmar has captured
            // the intent.
            repeat(2) { onNode(hasText("Aceptar") and hasClickAction()).performClick() }
            waitUntil { confirmado != null }
        }
        assertEquals(3.0, confirmado!!.comboCantidad)
    }

    @Test
    fun `POS-10 un producto bloqueado no entra y uno sin costo avisa`(): Unit = runBlocking {
        // The extra pairs mark the product as blocked for sale with a reason. Scanning its barcode
        // must report both the name and the reason, and must add nothing.
        producto("Licor", barras = "7503003", extra = arrayOf("ventaBloqueada" to true, "ventaBloqueadaMotivo" to "Ley seca"))
        producto("Pan", costo = 0.0)
        val pos = abrirPos()
        assertEquals(FacturacionEvent.BarcodeBloqueado("Licor", "Ley seca"), pos.events.tras { pos.agregarPorCodigoBarras("7503003") })
        // A product with cost 0 is still added. The warning comes separately through
        // avisoSinCosto, which names it.
        pos.agregar("Pan")
        assertEquals(listOf("Pan"), pos.uiState.value.pedidoActivo.items.map { it.nombre })
        assertEquals(listOf("Pan"), withTimeout(30_000) { pos.avisoSinCosto.first { it != null } }!!.nombres)
    }

    @Test
    fun `POS-11 forzar la sincronizacion trae los productos nuevos`(): Unit = runBlocking {
        producto("Leche")
        val pos = abrirPos()
        // Queso is created after the POS has already synced, so only a forced sync can bring it
        // in.
        producto("Queso")
        // Durante una sync en curso forzarSync no hace nada: se vuelve a pedir, como el usuario.
        withTimeout(30_000) {
            while (pos.uiState.value.productos.none { it.nombre == "Queso" }) {
                // Each attempt first waits for any running sync to end, then forces a new one and
                // gives it 3 seconds to show Queso before trying again.
                pos.uiState.first { !it.sincronizando }
                pos.forzarSync()
                withTimeoutOrNull(3_000) { pos.uiState.first { s -> s.productos.any { it.nombre == "Queso" } } }
            }
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `POS-11 el aviso de Sincronizar nombra el producto que cambio y, sin cambios, lo dice`() {
        val e = b.empresa(1)
        // El stand-in marca en segundos: lo cambiado en el segundo de una sync vuelve en la siguiente.
        fun otroSegundo() = e.ahora().let { t -> while (e.ahora() == t) Thread.sleep(100) }
        val galletas = producto("Galletas")
        producto("Leche")
        // The next second is reached before the POS opens, so the initial sync's timestamp does
        // not share a second with the seeded data.
        otroSegundo()
        val pos = runBlocking { abrirPos() }
        // Registers the isolated app as the global context. The stopKoin in cerrar removes it
        // again.
        startKoin(koin) // NuevoPedidoContent toma de GlobalContext lo que le falta, como en el programa
        runComposeUiTest {
            // The second argument resolves to a PagoViewModel through vm, so it is also awaited at
            // teardown.
            setContent { TiendaAppSaaSTheme { NuevoPedidoContent(pos, koin.vm(), PagoOrigen.DesdeBorrador) } }
            val presentaciones = e.coleccion("presentaciones-producto")
            // The price of the Galletas presentation changes to 12. The product's modification
            // time is then bumped, since that product timestamp is what the sync is given to
            // detect.
            presentaciones.actualizar(presentaciones.todos().single { it.long("productoId") == galletas }.long("id")!!, "precioVenta" to 12)
            e.coleccion("productos").actualizar(galletas, "fechaUltimaModificacion" to e.ahora())
            otroSegundo()
            // The first click must report exactly one updated product; the second click, with
            // nothing new, must report that everything is in sync. Each round waits for any
            // running sync to end before clicking.
            for (aviso in listOf("1 producto actualizado", "Sin cambios, todo sincronizado")) {
                waitUntil(timeoutMillis = 30_000) { !pos.uiState.value.sincronizando }
                onNode(hasText("Sincronizar") and hasClickAction()).performClick()
                waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(aviso).fetchSemanticsNodes().isNotEmpty() }
            }
        }
    }

    @Test
    fun `POS-15 sin existencias el cobro se detiene y muestra los faltantes`(): Unit = runBlocking {
        // The product controls stock and no stock is seeded, so charging it must stop short.
        producto("Atún", extra = arrayOf("controlaStock" to true))
        val pos = abrirPos()
        pos.agregar("Atún", 2.0)
        val pedido = pos.uiState.value.pedidoActivo
        val pago = koin.vm<PagoViewModel>()
        // PagoViewModel is opened directly with the cart's id, total and items, without a
        // quotation, as a cash-register charge, and not local-only.
        pago.inicializarPedido(pedido.id, pos.uiState.value.total, pedido.items, false, PagoOrigen.DesdeCaja(1), false)
        pago.uiState.cuando { it.inicializado }
        pago.seleccionarCF()
        // 2 units at 10 make a total of 2000, so 2000 received covers it exactly; the stop cannot
        // come from an underpaid amount.
        pago.setMontoRecibido(2000)
        pago.procesarPago()
        // Waits for any outcome, so an unexpected success or error fails on the assertions below
        // instead of timing out.
        val s = pago.uiState.cuando { it.stockFaltantes.isNotEmpty() || it.resultado != null || it.error != null }
        assertEquals(1, s.stockFaltantes.size)
        assertEquals(null, s.resultado)
        // No sale may reach the backend when stock is short.
        assertTrue(b.empresa(1).coleccion("ventas").todos().isEmpty())
    }
}
