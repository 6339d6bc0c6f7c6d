/*
 * Tests two desktop features against the in-process test backend: the per-product performance view
 * and the bulk download of catalog images to disk. Setup mirrors the other catalog tests and also
 * loads the performance and sync modules. Sales are written straight into the backend's
 * collections by venta, and photos are attached with conFoto, bypassing the app. The view model or
 * the download service is then driven and its published state awaited. The image test also swaps
 * the process-wide Coil loader for one with a disk cache.
 */
package com.gartadex.TiendaAppSaaS.producto

import coil3.SingletonImageLoader
import coil3.annotation.DelicateCoilApi
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.imagen.configurarCargadorImagenes
import com.gartadex.TiendaAppSaaS.core.imagen.imagenesEnEquipo
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.imagenes.DescargaImagenesCatalogo
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.EstadoDescargaImagenes
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.di.productoRendimientoModule
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoUiState
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.di.unidadMedidaModule
import com.gartadex.TiendaAppSaaS.stubs.backend.ArchivoBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.producto.PRODUCTOS
import io.ktor.http.ContentType
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDate
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Rendimiento de un producto y descarga de las imágenes del catálogo, contra el backend de prueba. */
@Timeout(120)
class ProductoRendimientoTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend
    /**
     * Kept as a field because conFoto builds file URLs on this same server.
     */
    private var port = 0
    private val productos get() = koin.koin.get<ProductoRepository>()

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(
                networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")),
                productoPresentacionesModule, productoModule, unidadMedidaModule, productoRendimientoModule, desktopProductoSyncModule(carpeta.resolve("servidor")),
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
     * The first company in the seeded backend; its collections hold the sales and products that
     * the tests write directly.
     */
    private val empresa get() = b.empresa(b.empresas.first().id)

    private suspend fun crear(nombre: String): Long = productos.crearProducto(
        "k-$nombre",
        CrearProductoRequest(unidadMedidaId = 1, departamentoId = 1, categoriaId = 1, nombre = nombre, nombreFacturacion = nombre, controlaStock = true, requiereVencimiento = false),
        generarAutomaticamente = true,
    ).id

    /** Una venta confirmada guardada en el backend: líneas (presentación, unidades base, subtotal). */
    private fun venta(fecha: LocalDate, productoId: Long, vararg lineas: Triple<Long, Int, Int>) {
        empresa.coleccion("ventas").crear(JsonObject(emptyMap()).con("estadoVenta" to "CONFIRMADA", "fechaVenta" to "${fecha}T10:00:00",
            "lineas" to lineas.map { (pres, cantidad, subtotal) -> mapOf("productoId" to productoId, "presentacionId" to pres, "cantidad" to cantidad, "subtotal" to subtotal) }))
    }

    /**
     * Waits up to 30 s for a state that is not loading and meets the condition, and returns that
     * state.
     */
    private suspend fun ProductoRendimientoViewModel.cuando(condicion: (ProductoRendimientoUiState) -> Boolean) =
        withTimeout(30_000) { uiState.first { !it.cargando && condicion(it) } }

    @Test
    fun `PRO-23 el rendimiento suma las ventas del rango por presentacion, compara con el periodo anterior y cambia de lectura`() = runBlocking {
        val id = crear("Galletas")
        koin.koin.get<PresentacionesRepository>().crearVenta("pv", id, CrearPresentacionVentaRequest(
            unidadMedidaId = 1, nombrePresentacion = "Caja x12", factorConversion = Decimal("12"), precioVenta = Decimal("60"), cantidadMinimaVenta = Decimal("1"),
        ))
        val presentaciones = productos.obtenerPorId(id).presentaciones
        val caja = presentaciones.single { it.nombrePresentacion == "Caja x12" }.id
        // The product's other presentation, besides the box; single requires that exactly one
        // exists.
        val unidad = presentaciones.single { it.id != caja }.id
        productos.establecerExistencia(id, Decimal("30"), null, "Conteo")
        // The backend's own notion of today is used, so the dates line up with how it groups
        // sales.
        val hoy = LocalDate.parse(empresa.hoy())
        // DayOfWeek.ordinal is 0 for Monday, so subtracting it gives the week's Monday; a
        // Wednesday (ordinal 2) moves back 2 days.
        val lunes = hoy.minusDays(hoy.dayOfWeek.ordinal.toLong())
        // Today: 3 base units for 15 plus 12 base units (one box) for 60, totalling 15 units and
        // 75 in sales for the current week.
        venta(hoy, id, Triple(unidad, 3, 15), Triple(caja, 12, 60))
        // The Sunday before this Monday falls in the previous week: 5 units for 25, the comparison
        // baseline.
        venta(lunes.minusDays(1), id, Triple(unidad, 5, 25))

        val vm = koin.koin.get<ProductoRendimientoViewModel>()
        vm.cargar(id)
        val semana = vm.cuando { it.rendimiento != null }.rendimiento!!
        val periodo = semana.periodos.single()
        assertEquals(listOf(15.0, 75.0, 5.0, 25.0), listOf(periodo.unidades, periodo.ventasQ, periodo.unidadesAnterior, periodo.ventasQAnterior))
        // (15 - 5) / 5 × 100 = 200 percent growth over the previous period.
        assertEquals(200.0, periodo.deltaUnidadesPct)
        // 12 base units divided by the box factor 12 gives 1 box.
        assertEquals(1.0, semana.presentaciones.single { it.presentacionId == caja }.cantidad)
        // La caja es la que más unidades movió: es la lectura sugerida.
        assertEquals(caja, vm.uiState.value.lecturaEfectiva?.presentacionId)
        // 30 is the stock set by establecerExistencia above.
        assertEquals(30.0, semana.existencia!!.existencia)
        assertEquals(75.0, semana.serie.sumOf { it.ventasQ })

        // The year range covers both sales, so the test expects 15 + 5 = 20 units there.
        vm.cambiarRango(RangoFecha.ANIO)
        val anio = vm.cuando { it.rendimiento?.rango == RangoFecha.ANIO }.rendimiento!!
        assertEquals(20.0, anio.periodos.single().unidades)
        // Choosing a reading by hand overrides the suggested one, so the effective reading becomes
        // the unit presentation.
        vm.cambiarLectura(anio.lecturas.single { it.presentacionId == unidad })
        assertEquals(unidad, vm.uiState.value.lecturaEfectiva?.presentacionId)
    }

    /** Foto principal del producto en [url] (servida por el backend en /api/archivos/{id} si [png]). */
    private fun conFoto(productoId: Long, png: Boolean): String {
        val id = b.nuevoId()
        val url = "http://127.0.0.1:$port/api/archivos/$id"
        if (png) b.archivos[id] = ArchivoBackend(id, ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray(), ContentType.Image.PNG, url)
        empresa.coleccion(PRODUCTOS).actualizar(productoId, "nombreImagen" to "foto.png", "urlImagenFull" to url, "urlImagenThumb" to url)
        return url
    }

    @OptIn(DelicateCoilApi::class)
    @Test
    fun `SYNC-03 descarga las imagenes del catalogo al disco, cuenta las fallidas y luego solo vuelve por ellas`() = runBlocking {
        // Como Main: un cargador con caché en disco (carpeta propia de esta JVM, que no se borra entre pruebas).
        SingletonImageLoader.reset()
        // The cache folder is named after the process id, so parallel JVMs do not share a cache.
        configurarCargadorImagenes(Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), "mitienda-imagenes-${ProcessHandle.current().pid()}")).toString())
        val buena = conFoto(crear("Galletas"), png = true)
        val rota = conFoto(crear("Agua pura"), png = false)
        // A third product with no photo.
        crear("Jugo")
        // The catalog is synced before the download starts.
        koin.koin.get<ProductoSyncRepositoryImpl>().sincronizar(false, false, null)
        val descarga = koin.koin.get<DescargaImagenesCatalogo>()
        assertTrue(descarga.disponible)
        descarga.iniciar()
        // The test expects the first run to report 2, the two products that have a photo URL.
        assertEquals(EstadoDescargaImagenes.Completada(2), withTimeout(30_000) { descarga.estado.first { it is EstadoDescargaImagenes.Completada } })
        // Only the image the backend can actually serve ends up in the disk cache.
        assertTrue(imagenesEnEquipo(listOf(buena))); assertFalse(imagenesEnEquipo(listOf(rota)))
        // Polls every 50 ms, discarding the result each time, until the state is back to Inactiva,
        // so the second iniciar starts from idle.
        withTimeout(30_000) { while (descarga.estado.value != EstadoDescargaImagenes.Inactiva) { delay(50); descarga.descartarResultado() } }
        descarga.iniciar()
        // The second run is expected to report 1: only the image that failed is tried again.
        assertEquals(EstadoDescargaImagenes.Completada(1), withTimeout(30_000) { descarga.estado.first { it is EstadoDescargaImagenes.Completada } })
    }
}
