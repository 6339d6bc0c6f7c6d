/*
 * Runs the product-catalog settings ViewModel end to end against an in-process test backend that
 * is served over HTTP on a loopback port picked by the OS. Before each test, a fresh backend is
 * seeded, a private Koin container is pointed at that server, and a blocking login waits until the
 * session publishes permissions, so no catalog call runs before the session is ready. Products are
 * created through the real repository, and photos are planted straight into the backend's file and
 * product stores. Assertions then poll the ViewModel's StateFlow until loading has ended and a
 * condition holds. One test walks through counting, resync, the list without images, full reload
 * and image download; the other stops the server to check the network-error path.
 */
package com.gartadex.TiendaAppSaaS.dispositivos

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.imagen.configurarCargadorImagenes
import com.gartadex.TiendaAppSaaS.core.imagen.imagenesEnEquipo
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.configuracion.ProductoCatalogoAjustesViewModel
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.imagenes.DescargaImagenesCatalogo
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.EstadoDescargaImagenes
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.ImagenCacheEstado
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.ProductoCatalogoAjustesUiState
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.di.unidadMedidaModule
import com.gartadex.TiendaAppSaaS.stubs.backend.ArchivoBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.producto.PRODUCTOS
import io.ktor.http.ContentType
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Path
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Catálogo de productos en este equipo (CFG-02): conteos, resincronización, recarga, sin imagen y descarga de imágenes. */
@Timeout(120)
class CatalogoDispositivoTest {
    /**
     * JUnit gives each test a new temporary directory. The session file and the synced server data
     * are resolved under it, so this local state does not carry over between tests.
     */
    @TempDir
    lateinit var carpeta: Path
    /**
     * Started in arrancar and stopped in cerrar. The offline test stops it earlier, so the second
     * stop in cerrar runs inside runCatching and cannot fail the teardown.
     */
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * Kept as a field so conFoto can write files and product fields straight into the backend's
     * stores.
     */
    private lateinit var b: Backend
    /**
     * The port the OS actually bound; it stays 0 until arrancar resolves it. It is used both in
     * the client base URL and in the photo URLs.
     */
    private var port = 0

    /**
     * Order matters here: the server must be running and its port resolved before networkModule
     * gets the base URL, and login must complete before any test body runs.
     */
    @BeforeTest
    fun arrancar() {
        // Sets the data-folder system property to a fixed test name before any desktop session
        // module is built from Koin.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Como Main: caché de imágenes en disco (si ya hay cargador en esta JVM, se usa ese).
        configurarCargadorImagenes(carpeta.resolve("imagenes").toString())
        // The port is left at 0 in the config, and sembrar seeds the backend with the account used
        // by the login below.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // wait = false returns at once so setup can continue on this thread. Port 0 lets the OS
        // choose a free port, so concurrent runs do not collide on a fixed one.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // resolvedConnectors suspends until the engine has bound, so this yields the real port and
        // not the requested 0.
        port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // A standalone Koin application, not the global one. Each test owns its container and
        // closes it in cerrar.
        koin = koinApplication {
            modules(
                networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")),
                productoPresentacionesModule, productoModule, unidadMedidaModule, desktopProductoSyncModule(carpeta.resolve("servidor")),
            )
        }
        // Blocks setup until login succeeds, for at most 30 s. A timeout here fails the test
        // before its body runs.
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                // Suspends until the first non-empty permission set arrives, which marks the
                // session as fully established.
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // Koin is closed before the server stops, so nothing in the container still calls an
        // engine that is going away.
        koin.close()
        // Stops with a 100 ms grace period and a 1000 ms timeout. runCatching absorbs an error if
        // the offline test already stopped the server.
        runCatching { servidor.stop(100, 1000) }
    }

    /**
     * Creates a product through the real repository and returns the id the server assigned. The
     * first argument is built from the name, so it differs as long as the names differ. Unit,
     * department and category id 1 must exist in the seeded data.
     */
    private suspend fun crear(nombre: String): Long = koin.koin.get<ProductoRepository>().crearProducto(
        "k-$nombre",
        CrearProductoRequest(unidadMedidaId = 1, departamentoId = 1, categoriaId = 1, nombre = nombre, nombreFacturacion = nombre, controlaStock = true, requiereVencimiento = false),
        generarAutomaticamente = true,
    ).id

    /**
     * Foto principal en el backend de prueba: guarda un PNG servido en /api/archivos/{id} y lo pone en el producto.
     * (El backend de prueba aún no tiene PUT productos/{id}/asignar-imagen.)
     */
    private fun conFoto(productoId: Long): String {
        // Encodes a 2x2 RGB image as PNG in memory: ImageIO writes into the stream inside also,
        // and toByteArray then takes the bytes.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // A fresh backend id gives the file its own URL under the archivos route. The URL is built
        // with the live port so the client can download it.
        val id = b.nuevoId()
        val url = "http://127.0.0.1:$port/api/archivos/$id"
        b.archivos[id] = ArchivoBackend(id, png, ContentType.Image.PNG, url)
        // Sets the image name and both the full and thumbnail URLs on the product in the first
        // seeded company's collection, so the catalog sees this product as having a photo.
        b.empresa(b.empresas.first().id).coleccion(PRODUCTOS)
            .actualizar(productoId, "nombreImagen" to "foto.png", "urlImagenFull" to url, "urlImagenThumb" to url)
        // The URL is returned so the test can later check that this exact image reached the cache
        // on the machine.
        return url
    }

    /** Como lo arma la navegación (productoCatalogoAjustesViewModel). */
    private fun nuevoVm() = ProductoCatalogoAjustesViewModel(
        catalogo = koin.koin.get<ProductoSyncRepositoryImpl>(),
        descarga = koin.koin.get<DescargaImagenesCatalogo>(),
        combos = koin.koin.getOrNull<ComboSyncRepositoryImpl>(),
    )

    /**
     * Waits up to 30 s for the first state that is no longer loading and satisfies the condition.
     * Skipping loading states avoids matching counts taken mid-refresh.
     */
    private suspend fun ProductoCatalogoAjustesViewModel.cuando(condicion: (ProductoCatalogoAjustesUiState) -> Boolean) =
        withTimeout(30_000) { uiState.first { !it.cargando && condicion(it) } }

    @Test
    fun `CFG-02 resincroniza y cuenta, recarga completa, lista los sin imagen y descarga las imagenes al equipo`() = runBlocking {
        // Two products, and only Galletas gets a photo. This is the setup behind the first
        // expected counts.
        val url = conFoto(crear("Galletas")); crear("Agua pura")
        val vm = nuevoVm()
        // The ViewModel loads on construction. The first settled state is (2, 0, 1, 1): total 2,
        // nothing counted in the second slot yet, and one product in each of the last two slots.
        assertEquals(ImagenCacheEstado(2, 0, 1, 1), vm.cuando { it.estado != null }.estado)

        // Jugo is created on the server only, with no photo. The device does not count it until
        // recalcular resyncs.
        val jugo = crear("Jugo")
        vm.recalcular()
        // After the resync the total is 3, and the fourth count goes from 1 to 2 because of the
        // new product without a photo.
        assertEquals(ImagenCacheEstado(3, 0, 1, 2), vm.cuando { it.estado?.totalProductos == 3 }.estado)

        // verSinImagen loads the list asynchronously, so the wait needs both the panel to be shown
        // and its own loading flag to be false.
        vm.verSinImagen()
        val lista = withTimeout(30_000) { vm.uiState.first { it.mostrarSinImagen && !it.cargandoSinImagen } }.sinImagen
        // Only the two products without a photo are listed; Galletas does not appear.
        assertEquals(listOf("Agua pura", "Jugo"), lista.map { it.nombre })

        // Recarga completa: vuelve a traer del servidor lo que falta en el equipo.
        koin.koin.get<ProductoSyncRepositoryImpl>().eliminarProductosLocal(listOf(jugo))
        // Jugo was removed only from the device, so the reload has to fetch it again from the
        // server. pedirRecarga only opens a confirmation; nothing reloads before confirmarRecarga.
        vm.pedirRecarga()
        assertTrue(vm.uiState.value.mostrarConfirmarRecarga)
        vm.confirmarRecarga()
        // The total returns to 3 only if the full reload brought Jugo back from the server.
        val recargado = vm.cuando { it.estado?.totalProductos == 3 }
        // After a successful reload, the confirmation flag is cleared and no error remains.
        assertEquals(false, recargado.mostrarConfirmarRecarga); assertNull(recargado.error)

        // The download action must be available before descargarImagenes is called.
        assertTrue(vm.uiState.value.descargaDisponible)
        vm.descargarImagenes()
        // Completada(1) means one image was fetched, which is the single planted photo.
        assertEquals(EstadoDescargaImagenes.Completada(1), withTimeout(30_000) { vm.uiState.first { it.descarga is EstadoDescargaImagenes.Completada } }.descarga)
        // After the download, the second count becomes 1 and the third drops from 1 to 0. The
        // total of 3 and the fourth count of 2 stay the same.
        assertEquals(ImagenCacheEstado(3, 1, 0, 2), vm.cuando { it.estado?.actualizados == 1 }.estado)
        // Checks that the image cache on this machine now holds the image behind the photo URL.
        assertTrue(imagenesEnEquipo(listOf(url)))
    }

    @Test
    fun `CFG-02 sin servidor la resincronizacion muestra el error y conserva los conteos del equipo`() = runBlocking {
        // One product, with no photo, so the baseline counts are small and easy to compare.
        crear("Galletas")
        val vm = nuevoVm()
        // The baseline is taken while the server is still up.
        assertEquals(1, vm.cuando { it.estado != null }.estado?.totalProductos)
        // With the server stopped, the next resync fails at the network layer. Teardown tolerates
        // this repeated stop.
        servidor.stop(100, 1000)
        vm.recalcular()
        // Waits for a settled state that carries an error message.
        val s = vm.cuando { it.error != null }
        assertTrue(s.error!!.startsWith("Error de red"), s.error)
        // The failed resync leaves the local counts unchanged: total 1, and 1 in the fourth slot
        // for the product without a photo.
        assertEquals(ImagenCacheEstado(1, 0, 0, 1), s.estado)
    }
}
