/*
 * Drives the desktop point-of-sale view models against a Ktor stub backend running in the same
 * process. It covers order tabs, the product search dialog and the cashier's edits to a pending
 * draft. Each test gets a freshly seeded Backend on a free port, its own Koin application wired to
 * that backend, and a logged-in session; arrancar builds all of it and cerrar tears it down. Tests
 * write catalog rows straight into the backend with producto, get view models from Koin, call
 * their actions, and then wait in cuando until the StateFlow shows the expected state. The Compose
 * tests render BuscadorProductoDialog bound to the same view model, so key presses and clicks
 * reach its real handlers.
 */
package com.gartadex.TiendaAppSaaS.pos

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.BuscadorProductoDialog
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.TipoPedido
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.di.desktopFacturacionLocalModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PresentacionUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ProductoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.VentaBorradorViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.MetodoPago
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoOrigen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.di.cajasFisicasModule
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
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
import java.math.BigDecimal
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Pestañas de pedidos abiertos en el POS y edición del borrador pendiente en caja. */
@Timeout(120)
class PedidosTabsPosTest {
    /**
     * JUnit injects a new temporary directory for each test. The session properties file and the
     * local datos folder both live under it, so no local state carries over between tests.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * Kept as a field so producto and PED-05 can create and read backend collections directly,
     * without going through HTTP.
     */
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        // Set before the Koin application is created, so it is already in place when the desktop
        // modules are built.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // sembrar runs before the server starts, so the seeded data exists by the time the login
        // below runs.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // With port 0 the OS picks a free port. wait = false returns at once instead of blocking
        // the test thread.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // The real port is only known after binding, and resolvedConnectors reports it.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        val datos = carpeta.resolve("datos")
        // A standalone koinApplication rather than the global one, so each test has an isolated
        // container.
        koin = koinApplication {
            // desktopProductoSyncModule and desktopFacturacionLocalModule receive the same datos
            // folder.
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                desktopProductoSyncModule(datos), desktopFacturacionLocalModule(datos), ventasModule, cotizacionModule,
                clienteModule, configuracionVentasModule, fuentesDineroModule, cajasFisicasModule)
        }
        runBlocking {
            // Bounded to 30 s, so a backend that never answers fails setup early instead of
            // running into the 120 s class timeout.
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                // A returned login is not treated as enough: setup also waits for a non-empty
                // permission set before any view model is created.
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
                koin.koin.get<SessionManager>().userInfo.first { it != null } // la base local se abre con la empresa de la sesión
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // Teardown runs in reverse order of startup: the Koin side is closed first, then the
        // server.
        koin.cerrarPos()
        // Ktor stop: allows up to 100 ms of grace for in-flight requests, with a hard limit of
        // 1000 ms.
        servidor.stop(100, 1000)
    }

    /**
     * Suspends until the flow's value satisfies condicion and returns that value. first checks the
     * current value immediately, so a condition that already holds returns at once. After 30 s it
     * throws TimeoutCancellationException.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Seeds a product in company 1 with a single main presentation priced 10. codigoInterno takes
     * the first three letters of the name, so Arroz gives Arr. The extra pairs are passed after
     * the defaults, which is how POS-03 adds ventaBloqueada.
     */
    private fun producto(nombre: String, vararg extra: Pair<String, Any?>) {
        val e = b.empresa(1)
        // long("id")!! fails the test if the backend did not return an id.
        val id = e.coleccion("productos").crear(JsonObject(emptyMap()).con("nombre" to nombre, "codigoInterno" to nombre.take(3),
            "categoriaNombre" to "Granos", "precioCosto" to 5.0, "fechaUltimaModificacion" to e.ahora(), *extra)).long("id")!!
        e.coleccion("presentaciones-producto").crear(JsonObject(emptyMap()).con("productoId" to id, "nombrePresentacion" to "Unidad",
            "esPrincipal" to true, "precioVenta" to 10, "unidadNombre" to "Unidad", "unidadAbreviatura" to "u"))
    }

    /**
     * Builds a UI product without touching the backend. Its only presentation gets id * 10, so
     * presentacion(8, ...) has presentation 80, the id PED-05 passes when adding bread.
     */
    private fun presentacion(id: Long, nombre: String, precio: Double) = ProductoUiModel(id = id, nombre = nombre, nombreFacturacion = nombre,
        categoria = "Bebidas", presentaciones = listOf(PresentacionUiModel(id = id * 10, nombre = "Taza", unidadAbreviatura = "u",
            precio = precio, precioOriginal = precio, tieneOferta = false, esPrincipal = true)))

    /**
     * Always adds through the first presentation, which is the only one these fixtures create.
     */
    private fun FacturacionViewModel.agregar(p: ProductoUiModel, cantidad: Double) =
        agregarItemConCantidad(p, p.presentaciones.first().id, cantidad)

    @Test
    fun `POS-09 varios pedidos abiertos como pestanas, se cambian, se quitan y vuelven al reabrir`(): Unit = runBlocking {
        producto("Arroz")
        producto("Frijol")
        // Listo = ya no inicializa: los pedidos guardados ya están cargados (no se espera nada más).
        val pos = koin.vm<FacturacionViewModel>()
        // Waiting for both products means the catalog has loaded; frijol is then read from the
        // same state value.
        val arroz = pos.uiState.cuando { !it.inicializando && it.productos.size == 2 }.productos.first { it.nombre == "Arroz" }
        val frijol = pos.uiState.value.productos.first { it.nombre == "Frijol" }
        pos.agregar(arroz, 1.0)
        val primero = pos.uiState.cuando { it.pedidoActivo.items.isNotEmpty() }.pedidoActivo.id
        // The new tab becomes active, so the expected index is 1.
        pos.agregarPedido()
        assertEquals(listOf("Pedido 1", "Pedido 2"), pos.uiState.cuando { it.pedidos.size == 2 && it.pedidoActivoIndex == 1 }.pedidos.map { it.nombre })
        pos.agregar(arroz, 3.0)
        val segundo = pos.uiState.cuando { it.pedidoActivo.items.isNotEmpty() }.pedidoActivo.id
        pos.setPedidoActivo(0)
        assertEquals(primero, pos.uiState.cuando { it.pedidoActivoIndex == 0 }.pedidoActivo.id)
        // Reloading with the second order's id switches back to it, and its single item still has
        // quantity 3.
        pos.recargarPedidos(segundo)
        assertEquals(3.0, pos.uiState.cuando { it.pedidoActivo.id == segundo }.pedidoActivo.items.single().cantidad)
        // Removing tab 0 drops the first order. The remaining order keeps its id but is renamed
        // Pedido 1, and the first order's header is gone from the local repository.
        pos.eliminarPedido(0)
        val queda = pos.uiState.cuando { it.pedidos.size == 1 }.pedidos.single()
        assertEquals(segundo to "Pedido 1", queda.id to queda.nombre)
        assertNull(koin.koin.get<VentaLocalRepository>().obtenerEncabezado(primero))
        // Al reabrir el POS (catálogo ya local) el pedido guardado vuelve, y lo agregado apenas termina de
        // inicializar entra en él y no en un pedido provisional.
        val otro = koin.vm<FacturacionViewModel>()
        otro.uiState.cuando { !it.inicializando }
        otro.agregar(frijol, 1.0)
        // Expects 2 items: the reloaded Arroz line followed by Frijol.
        val reabierto = otro.uiState.cuando { it.pedidoActivo.items.size == 2 }.pedidoActivo
        assertEquals(segundo, reabierto.id)
        assertEquals(listOf("Arroz", "Frijol"), reabierto.items.map { it.nombre })
    }

    @Test
    fun `POS-09 al quitar una pestana anterior sigue activo el mismo pedido`(): Unit = runBlocking {
        val pos = koin.vm<FacturacionViewModel>()
        pos.uiState.cuando { !it.inicializando && it.pedidos.size == 1 }
        pos.agregarPedido()
        pos.uiState.cuando { it.pedidos.size == 2 }
        pos.agregarPedido()
        pos.uiState.cuando { it.pedidos.size == 3 }
        // Index 1 is the middle of three tabs.
        pos.setPedidoActivo(1)
        val activo = pos.uiState.cuando { it.pedidoActivoIndex == 1 }.pedidoActivo.id
        // Removing an earlier tab shifts the active index from 1 to 0, but the active order id
        // must not change.
        pos.eliminarPedido(0)
        assertEquals(activo, pos.uiState.cuando { it.pedidos.size == 2 }.pedidoActivo.id)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `POS-03 Enter en el buscador no agrega un producto con la venta bloqueada`() {
        producto("Arroz")
        // Frijol is seeded with ventaBloqueada, so the dialog lists it as BLOQUEADO.
        producto("Frijol", "ventaBloqueada" to true)
        val pos = koin.vm<FacturacionViewModel>()
        // The state is prepared before composition, so the dialog opens already showing results
        // for Frij.
        runBlocking {
            pos.uiState.cuando { !it.inicializando && it.productos.size == 2 }
            pos.abrirBuscador()
            pos.setBusquedaBuscador("Frij")
        }
        runComposeUiTest {
            setContent {
                val st by pos.uiState.collectAsState()
                TiendaAppSaaSTheme {
                    BuscadorProductoDialog(st, pos::setBusquedaBuscador, pos::buscarPorBarcodeBuscador,
                        { p, id, c -> pos.agregarItemConCantidad(p, id, c) }, { c, q -> pos.agregarComboAlCarrito(c, q) }, pos::agregarSurtido, {})
                }
            }
            // Waits for the blocked label, so Enter is pressed over a rendered result list rather
            // than an empty one.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("BLOQUEADO").fetchSemanticsNodes().isNotEmpty() }
            // Targets the editable field by its current text. Enter here must not add the blocked
            // product.
            onNode(hasSetTextAction() and hasText("Frij")).apply { requestFocus(); performKeyInput { pressKey(Key.Enter) } }
            // Luego se elige otro producto con Enter: lo agregado antes quedaría delante.
            pos.setBusquedaBuscador("Arr")
            // An enabled Agregar button means an allowed product, Arroz, is now listed.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Agregar") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            onNode(hasSetTextAction() and hasText("Arr")).apply { requestFocus(); performKeyInput { pressKey(Key.Enter) } }
            // Waits until something is added; the assertion after the block then requires it to be
            // only Arroz.
            waitUntil(timeoutMillis = 30_000) { pos.uiState.value.pedidoActivo.items.isNotEmpty() }
        }
        assertEquals(listOf("Arroz"), pos.uiState.value.pedidoActivo.items.map { it.nombre })
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `POS-03 en una pestana de cotizacion el buscador agrega el producto elegido`() {
        producto("Arroz")
        producto("Frijol")
        val pos = koin.vm<FacturacionViewModel>()
        runBlocking {
            pos.uiState.cuando { !it.inicializando && it.productos.size == 2 }
            // Opens a quotation tab, and the wait confirms it is the active order before
            // searching.
            pos.agregarPedido(TipoPedido.COTIZACION)
            pos.uiState.cuando { it.pedidoActivo.tipo == TipoPedido.COTIZACION }
            pos.abrirBuscador()
            pos.setBusquedaBuscador("Frij")
        }
        runComposeUiTest {
            setContent {
                val st by pos.uiState.collectAsState()
                TiendaAppSaaSTheme {
                    BuscadorProductoDialog(st, pos::setBusquedaBuscador, pos::buscarPorBarcodeBuscador,
                        { p, id, c -> pos.agregarItemConCantidad(p, id, c) }, { c, q -> pos.agregarComboAlCarrito(c, q) }, pos::agregarSurtido, {})
                }
            }
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Agregar").fetchSemanticsNodes().isNotEmpty() }
            // onNodeWithText requires exactly one match, so the Frij search must list a single
            // product, which goes into the quotation.
            onNodeWithText("Agregar").performClick()
            waitUntil(timeoutMillis = 30_000) { pos.uiState.value.pedidoActivo.items.isNotEmpty() }
        }
        val cotizacion = pos.uiState.value.pedidoActivo
        assertEquals(TipoPedido.COTIZACION to listOf("Frijol"), cotizacion.tipo to cotizacion.items.map { it.nombre })
    }

    @Test
    fun `PED-05 la caja revisa y edita el borrador pendiente - lineas, cliente, direccion, vencimiento, metodo y notas`(): Unit = runBlocking {
        // Customer created directly in the backend; its id is compared with the sale's clienteId
        // at the end.
        val sofia = b.empresa(1).coleccion("clientes").crear(JsonObject(emptyMap()).con("nombreCompleto" to "Sofía Pérez")).long("id")!!
        // El mesero toma el pedido (2 cafés) y queda como borrador en la nube.
        val pos = koin.vm<FacturacionViewModel>()
        pos.uiState.cuando { !it.inicializando }
        // Two units at 12.5 each.
        pos.agregar(presentacion(7, "Café", 12.5), 2.0)
        val pedido = pos.uiState.cuando { it.pedidoActivo.items.isNotEmpty() }.pedidoActivo
        val pago = koin.vm<PagoViewModel>()
        // Payment starts from the active order's id, total and items, with DesdeBorrador as the
        // origin.
        pago.inicializarPedido(pedido.id, pos.uiState.value.total, pedido.items, false, PagoOrigen.DesdeBorrador, false)
        pago.uiState.cuando { it.inicializado }
        pago.setTipoVenta(TipoVenta.CON_PREPARACION)
        pago.seleccionarCF()
        pago.procesarPago()
        // The wait ends on either outcome; asserting that error is null fails with the error
        // instead of hiding it behind a timeout.
        assertNull(pago.uiState.cuando { it.resultado != null || it.error != null }.error)
        // The draft is taken to be the sale with the highest id in company 1. maxOf throws if
        // there are no sales.
        val id = b.empresa(1).coleccion("ventas").todos().maxOf { it.long("id")!! }

        val vm = koin.vm<VentaBorradorViewModel>()
        vm.cargar(id)
        val cafe = vm.uiState.cuando { !it.cargando }.lineas.single()
        // Adds one Pan dulce at 5.0 through presentation 80.
        vm.agregarProductoSeleccionado(presentacion(8, "Pan dulce", 5.0), 80, 1.0)
        val pan = vm.uiState.cuando { it.lineas.size == 2 }.lineas.first { it.id != cafe.id }
        // Raises the coffee from 2 to 3 with a note. The next wait uses compareTo, so 3 and 3.00
        // both match, which BigDecimal.equals would not allow.
        vm.editarLinea(cafe, BigDecimal("3"), "sin azúcar")
        vm.uiState.cuando { s -> s.lineas.any { it.id == cafe.id && it.cantidad.compareTo(BigDecimal("3")) == 0 } }
        vm.eliminarLinea(pan.id)
        // With the bread removed, the total must be 3 × 12.5 = 37.5, compared without regard to
        // scale.
        assertEquals(0, vm.uiState.cuando { it.lineas.size == 1 }.total.compareTo(BigDecimal("37.5")))

        // The header edits below are sent together by guardarEncabezado.
        vm.onEntrarEdicion()
        vm.updateClienteBusqueda("sofía")
        // The search is lowercase with an accent. Exactly one suggestion must come back, or single
        // throws.
        vm.seleccionarCliente(vm.uiState.cuando { it.sugerencias.isNotEmpty() }.sugerencias.single())
        vm.updateTipoVenta(TipoVenta.CON_PREP_Y_ENTREGA)
        vm.updateDireccionEntrega("5a avenida 10-20")
        vm.updateMetodoPago(MetodoPago.CREDITO)
        vm.updateFechaVencimiento("2027-01-31")
        vm.updateObservacion("Llamar al llegar")
        vm.guardarEncabezado()
        // The save has finished once no unsaved changes remain and the request is no longer in
        // flight.
        vm.uiState.cuando { !it.hayCambiosSinGuardar && !it.isSubmittingEncabezado }

        // Read back through the remote repository to check what the backend stored, not what the
        // view model holds.
        val v = koin.koin.get<VentaRemoteRepository>().obtenerVenta(id)
        // fechaVencimiento is cut to its first 10 characters, the date part.
        assertEquals(listOf(sofia, "CREDITO", "2027-01-31", "5a avenida 10-20", "Llamar al llegar"),
            listOf(v.clienteId, v.modalidadPago, v.fechaVencimiento?.take(10), v.direccionEntrega, v.observacion))
        // The line edit reached the backend: a single line with quantity 3.
        assertEquals(listOf("3"), v.lineas.map { it.cantidadPresentacion!!.toFixed(0) })
    }
}
