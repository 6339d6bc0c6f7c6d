/*
 * Exercises the product and presentation repositories and the product list view model against the
 * in-process test backend, with only the auth, session, product and presentation modules loaded.
 * Each test seeds products through crear and then checks one of several things: paged queries with
 * search, filters and sort, the live stream, presentation and barcode rules with price history, or
 * stock, cost and sale blocking. View-model checks wait through cuando for a non-loading state
 * that meets a condition, and so do not depend on timing.
 */
package com.gartadex.TiendaAppSaaS.producto

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.EventoProductoEnVivo
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoEnVivo
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoFiltros
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoOrden
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoStockFiltro
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoUiState
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.ActualizarPresentacionRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearCodigoBarrasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.CampoPrecio
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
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
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Productos y presentaciones (repositorios del programa) contra el backend de prueba. */
@Timeout(120)
class ProductoTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend
    /**
     * Resolved on every access from the Koin application built in arrancar.
     */
    private val productos get() = koin.koin.get<ProductoRepository>()
    private val presentaciones get() = koin.koin.get<PresentacionesRepository>()

    @BeforeTest
    fun arrancar() {
        // Same setup as the other catalog tests, but only the product and presentation modules are
        // loaded.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(
                networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")),
                productoPresentacionesModule, productoModule,
            )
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

    /**
     * With an explicit code, automatic generation is off so the product keeps that code; without
     * one, the backend generates it. The first argument comes from the name's hash.
     */
    private suspend fun crear(nombre: String, codigo: String? = null): Long =
        productos.crearProducto(
            "k-${nombre.hashCode()}",
            CrearProductoRequest(
                unidadMedidaId = 1, departamentoId = 1, categoriaId = 1, nombre = nombre, nombreFacturacion = nombre,
                codigoInterno = codigo, controlaStock = true, requiereVencimiento = false,
            ),
            generarAutomaticamente = codigo == null,
        ).id

    /**
     * Waits on the list state (isLoading, not the detail flag) and returns the first state that
     * meets the condition, failing after 30 s.
     */
    private suspend fun StateFlow<ProductoUiState>.cuando(condicion: (ProductoUiState) -> Boolean) =
        withTimeout(30_000) { first { !it.isLoading && condicion(it) } }

    @Test
    fun `PRO-01 el listado del ViewModel busca, filtra por existencia, ordena y pagina`() = runBlocking {
        crear("Coca-Cola 600 ml", "CC600"); val agua = crear("Agua pura"); crear("Café molido")
        // Only "Agua pura" has stock (5), which the CON_STOCK filter relies on later.
        productos.establecerExistencia(agua, Decimal("5"), null, "Conteo")
        val vm = koin.koin.get<ProductoViewModel>()
        vm.cargarSiEsNecesario()
        // A non-null listaConsulta marks the first load as done; all 3 products count.
        assertEquals(3L, vm.uiState.cuando { it.listaConsulta != null }.page.totalElements)
        // The padded query "  coca " must still match only the product with code CC600.
        vm.updateBusqueda("  coca "); vm.buscar()
        assertEquals(listOf("CC600"), vm.uiState.cuando { it.page.totalElements == 1L }.page.content.map { it.codigo })
        vm.limpiarBusqueda()
        // The search is cleared first, so this filter alone reduces the list to the one product
        // with stock.
        vm.updateFiltroDraft(ProductoFiltros(stock = ProductoStockFiltro.CON_STOCK)); vm.aplicarFiltro()
        assertEquals(listOf("Agua pura"), vm.uiState.cuando { it.page.totalElements == 1L }.page.content.map { it.nombre })
        vm.updateFiltroDraft(ProductoFiltros(orden = ProductoOrden.NOMBRE, ascendente = false)); vm.aplicarFiltro()
        val desc = vm.uiState.cuando { it.page.totalElements == 3L }.page.content.map { it.nombre }
        // Descending by name: "Coca-Cola…" sorts above "Café…" because 'o' comes after 'a' in the
        // second letter, and both sort above "Agua".
        assertEquals(listOf("Coca-Cola 600 ml", "Café molido", "Agua pura"), desc)
        // Pages count from zero, so with size 2 page 1 holds only the third item, "Agua pura".
        vm.cambiarPageSize(2); vm.cargarPagina(1)
        assertEquals(listOf("Agua pura"), vm.uiState.cuando { it.page.number == 1 }.page.content.map { it.nombre })
        // Un texto de un solo carácter no consulta: solo avisa.
        vm.updateBusqueda("x"); vm.buscar()
        assertTrue(vm.uiState.value.avisoBusqueda != null)
    }

    @Test
    fun `PRO-01 y PRO-06 crea productos, los lista, busca y ordena`() = runBlocking {
        crear("Coca-Cola 600 ml", "CC600"); crear("Agua pura"); crear("Café molido")
        // Ascending by name, the reverse of the order checked in the view-model test.
        val todos = productos.listarPaginado(ProductoFiltroConsulta(orden = "nombre"), 0, 10)
        assertEquals(listOf("Agua pura", "Café molido", "Coca-Cola 600 ml"), todos.content.map { it.nombre })
        // Every product created in this test is expected to be flagged new.
        assertTrue(todos.content.all { it.esNuevo })
        val hallados = productos.listarPaginado(ProductoFiltroConsulta(q = "coca"), 0, 10)
        assertEquals("CC600", hallados.content.single().codigo)
        // Page index 1 with size 2: the total is still 3, but only 1 item is left on that page.
        val pagina2 = productos.listarPaginado(ProductoFiltroConsulta(), 1, 2)
        assertEquals(3L, pagina2.totalElements); assertEquals(1, pagina2.content.size)
    }

    @Test
    fun `PRO-05 el stream en vivo del producto termina en el error del servidor, sin eventos detras`() = runBlocking {
        val id = crear("Café")
        val eventos = mutableListOf<EventoProductoEnVivo?>()
        // The count is taken before subscribing, so a rise above it shows this stream's
        // subscription has reached the backend.
        val antes = b.eventos.subscriptionCount.value
        // Collects every event into the list until the flow completes on its own or is cancelled.
        val lectura = launch { koin.koin.get<ProductoEnVivo>().escuchar(id).toList(eventos) }
        withTimeout(30_000) { b.eventos.subscriptionCount.first { it > antes } }
        // Two errors are sent in a row; the expected list has only one Error, so nothing may be
        // delivered after the first.
        b.emitir(1, "producto-$id", null, "LIMIT")
        b.emitir(1, "producto-$id", null, "TIMEOUT")
        // termino is true only if the flow finished within 10 s without being cancelled; the
        // cancel afterwards stops it if it is still running.
        val termino = withTimeoutOrNull(10_000) { lectura.join() } != null
        lectura.cancel()
        assertEquals(listOf<EventoProductoEnVivo?>(EventoProductoEnVivo.Conectado, EventoProductoEnVivo.Error("Error del stream", false)), eventos)
        assertTrue(termino)
    }

    @Test
    fun `PRO-10 PRO-12 PRO-14 presentacion de venta, codigos y su historial de precios`() = runBlocking {
        val id = crear("Galletas")
        presentaciones.crearVenta("pv-1", id, CrearPresentacionVentaRequest(
            unidadMedidaId = 1, nombrePresentacion = "Caja x12", factorConversion = Decimal("12"),
            precioVenta = Decimal("60"), cantidadMinimaVenta = Decimal("1"), codigoBarras = "7401000000012",
        ))
        val caja = productos.obtenerPorId(id).presentaciones.single { it.nombrePresentacion == "Caja x12" }
        // Every field is copied from the stored presentation except the sale price, 60 to 65, so
        // the history gets a price entry.
        presentaciones.actualizarPresentacion(id, caja.id, "VENTA", ActualizarPresentacionRequest(
            nombrePresentacion = "Caja x12", codigoBarras = caja.codigoBarras, factorConversion = caja.factorConversion,
            cantidadMinimaVenta = caja.cantidadMinimaVenta, precioVenta = Decimal("65"), permitirDescuento = false,
            precioFavorito = false, esPrincipal = false, visibleEnVentas = true, visibleEnInventarios = true, visibleEnCompras = true,
        ))
        presentaciones.agregarCodigoBarraSecundario("cb-1", id, caja.id, CrearCodigoBarrasRequest("7401000000029", "Sabor fresa"))
        val historial = presentaciones.listarHistorialPrecios(id, caja.id)
        // The test expects the first history entry to be the sale-price change to 65.
        assertEquals(CampoPrecio.PRECIO_VENTA, historial.first().campo)
        assertEquals("65", historial.first().valorNuevo.toString())
        // El código secundario encuentra el producto al escanear.
        assertEquals(id, productos.buscarCatalogoPorCodigoBarras("7401000000029")?.id)
        // Un código repetido en otra presentación se rechaza.
        assertFailsWith<Exception> {
            presentaciones.crearVenta("pv-2", id, CrearPresentacionVentaRequest(
                unidadMedidaId = 1, nombrePresentacion = "Otra", factorConversion = Decimal("6"),
                precioVenta = Decimal("30"), cantidadMinimaVenta = Decimal("1"), codigoBarras = "7401000000012",
            ))
        }
        // Ends the block with Unit so the test function returns Unit rather than the caught
        // exception; JUnit only runs test methods that return void.
        Unit
    }

    @Test
    fun `PRO-15 PRO-16 PRO-18 costo, existencia y bloqueo de venta`() = runBlocking {
        val id = crear("Arroz 1 lb")
        productos.actualizarCostoReferencia(id, Decimal("4.25"))
        // The product is new, so the expected moved quantity is the full 30.
        val aplicada = productos.establecerExistencia(id, Decimal("30"), null, "Conteo inicial")
        assertEquals("30", aplicada.cantidadMovida.toString())
        productos.actualizarBloqueoVenta(id, true, "Producto vencido")
        val p = productos.obtenerPorId(id).producto
        // Cost and stock come back as the exact decimals sent, "4.25" and "30".
        assertEquals("4.25", p.precioCosto.toString()); assertEquals("30", p.stockActual.toString())
        assertTrue(p.ventaBloqueada); assertEquals("Producto vencido", p.ventaBloqueadaMotivo)
        // Con existencias no se elimina de forma permanente; sí se da de baja.
        assertFailsWith<Exception> { productos.eliminarFisico(id) }
        productos.darDeBaja(id, "Ya no se vende")
        // Listing with estado = true returns nothing, because the only product was just
        // discontinued.
        assertEquals(0, productos.listarPaginado(ProductoFiltroConsulta(estado = true), 0, 10).content.size)
    }
}
