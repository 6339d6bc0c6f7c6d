/*
 * Shared base for the catalog tests. Before each test it starts the in-process test backend on a
 * free local port and builds a standalone Koin application whose network module points at that
 * port. It then logs in as the seeded administrator and waits until the session exposes
 * permissions; after each test it closes Koin and stops the server. Subclasses seed data with
 * crear or conCaja through the program's own repositories, then use ficha to open a product's full
 * sheet, which waits on cuando for a settled view-model state.
 */
package com.gartadex.TiendaAppSaaS.producto
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoDetallePanel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.di.unidadMedidaModule
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.di.categoriaModule
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.di.departamentoModule
import com.gartadex.TiendaAppSaaS.feature.producto_marca.di.marcaModule
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.di.propiedadProductoModule
import com.gartadex.TiendaAppSaaS.feature.compra.di.compraModule
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.di.productoRendimientoModule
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
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoUiState
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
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
import kotlin.test.assertTrue
import kotlin.test.assertNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.feature.producto.ui.DestinoFoto
import com.gartadex.TiendaAppSaaS.feature.producto.ui.DialogoProducto
import com.gartadex.TiendaAppSaaS.feature.producto.ui.GestorPrecioConfig
import com.gartadex.TiendaAppSaaS.feature.producto.ui.calcularGestorPrecio
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.roundToLong
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Base de las pruebas del catálogo: backend de prueba en proceso, módulos de productos y sesión iniciada. */
abstract class ProductoPrueba {
    /**
     * JUnit injects a fresh temporary directory per test; the session file and the sync folder are
     * placed inside it.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    protected lateinit var koin: KoinApplication
    protected lateinit var b: Backend
    /**
     * Both getters resolve from the current Koin application on every access, so they only work
     * after arrancar has built it.
     */
    protected val productos get() = koin.koin.get<ProductoRepository>()
    protected val presentaciones get() = koin.koin.get<PresentacionesRepository>()

    @BeforeTest
    fun arrancar() {
        // The data-folder property is set before any module is built, so components that read it
        // see the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the OS choose a free port, and wait = false returns at once so setup can go
        // on.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // The real port is only known once the connector is bound, which is why it is read back
        // here and then baked into the API base URL.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // koinApplication builds an isolated container that is not registered globally, so each
        // test gets its own graph and closing it leaves the others untouched.
        koin = koinApplication {
            modules(
                networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")),
                productoPresentacionesModule, productoModule, unidadMedidaModule, desktopProductoSyncModule(carpeta.resolve("servidor")),
                departamentoModule, categoriaModule, marcaModule, propiedadProductoModule, compraModule, productoRendimientoModule,
            )
        }
        // Login is awaited until permissions are non-empty; tests that start earlier could run
        // without the seeded admin's rights. The whole step fails after 30 s.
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
        // Koin is closed before the server stops; the server is given 100 ms grace and 1000 ms at
        // most to shut down.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * The first argument is built from the name, so two calls with the same name in one test pass
     * the same value.
     */
    protected suspend fun crear(nombre: String): Long = productos.crearProducto(
        "k-$nombre",
        CrearProductoRequest(unidadMedidaId = 1, departamentoId = 1, categoriaId = 1, nombre = nombre, nombreFacturacion = nombre, controlaStock = true, requiereVencimiento = false),
        generarAutomaticamente = true,
    ).id

    /** Producto con una presentación "Caja x12" de venta (código 7401000000012); devuelve (producto, presentación). */
    protected suspend fun conCaja(nombre: String): Pair<Long, Long> {
        val id = crear(nombre)
        presentaciones.crearVenta("pv-$nombre", id, CrearPresentacionVentaRequest(
            unidadMedidaId = 1, nombrePresentacion = "Caja x12", factorConversion = Decimal("12"),
            precioVenta = Decimal("60"), cantidadMinimaVenta = Decimal("1"), codigoBarras = "7401000000012",
        ))
        // single throws if the product has no presentation named "Caja x12" or more than one.
        return id to productos.obtenerPorId(id).presentaciones.single { it.nombrePresentacion == "Caja x12" }.id
    }

    /**
     * Waits first until no writes are in progress (counter at 0), then for a state that is not
     * loading the detail and meets the condition. On a 30 s timeout it throws with a summary of
     * the last state, to show where the screen stopped.
     */
    protected suspend fun ProductoViewModel.cuando(condicion: (ProductoUiState) -> Boolean): ProductoUiState =
        withTimeoutOrNull(30_000) { EscriturasEnCurso.cuenta.first { it == 0 }; uiState.first { !it.isDetalleLoading && condicion(it) } }
            ?: error("Estado no alcanzado: ${uiState.value.let { "aviso=${it.avisoDetalle} error=${it.dialogoError} cargando=${it.isDetalleLoading} sel=${it.selectedId} det=${it.detalle?.producto}" }}")

    /** Abre la ficha completa del producto como lo hace un enlace (notificación, alerta, compra). */
    protected suspend fun ficha(id: Long) = koin.koin.get<ProductoViewModel>().also { vm ->
        vm.abrirDirecto(id)
        // Both ids must match: the full-detail id and the product inside the current detail, so a
        // partly loaded sheet does not count as open.
        vm.cuando { it.detalleCompletoId == id && it.detalleActual?.producto?.id == id }
    }
}
