/*
 * Tests printer management and document sharing on the desktop app: network printer discovery,
 * choosing and deleting the active printer, the label-printer wizard with its saved size and
 * orientation, and preparing a sale as PDF and image files in letter and ticket formats. Setup
 * matches the other device tests: a seeded backend on an OS-chosen loopback port, a private Koin
 * container, a FEL stub and a blocking login. Printer choices are saved to impresora.properties in
 * the temp folder, so a second ViewModel or a fresh EtiquetadoraDesktop over that file shows what
 * was stored. The sharing test runs headless, so copying and opening are expected to report
 * failure instead of throwing.
 */
package com.gartadex.TiendaAppSaaS.dispositivos

import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.compartir.TipoDocumentoCompartido
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.compartir.ArchivosTransferibles
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.impresion.ConfiguracionImpresoraViewModel
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.PreferenciasImpresora
import com.gartadex.TiendaAppSaaS.desktop.impresion.desktopImpresionModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.AperturaCajaApiService
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ModoConexion
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.OrientacionEtiqueta
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.RolImpresora
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.client.HttpClient
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.awt.datatransfer.DataFlavor
import java.awt.image.BufferedImage
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Impresoras de este equipo (lista, búsqueda, etiquetadora) y documentos para compartir, contra el backend de prueba. */
@Timeout(120)
class ImpresorasCompartirTest {
    /**
     * A new directory for each test; the printer and label choices saved here do not carry over.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // The backend is seeded so the login below succeeds; it is only needed locally.
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // The real port, resolved after the engine has bound, goes into the client base URL.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // FEL (otra parte): ninguna venta de estas pruebas está certificada.
        val sinFel = Proxy.newProxyInstance(FelRepository::class.java.classLoader, arrayOf(FelRepository::class.java)) { _, m, _ ->
            error("no usado: ${m.name}")
        } as FelRepository
        // A private container for this test. The printer preferences and the label printer share
        // one properties file.
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopImpresionModule,
                module {
                    single { sinFel }
                    single { AperturaCajaApiService(get<HttpClient>()) }
                    single { PreferenciasImpresora(carpeta.resolve("impresora.properties")) }
                    single { EtiquetadoraDesktop(carpeta.resolve("impresora.properties")) }
                })
        }
        // Setup blocks until login is done and permissions are non-empty, within 30 s.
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
        // Closes the container before the server stops.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Suspends until a value matches the condition, with a 30 s limit instead of hanging.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Adds a principal network printer on loopback through the wizard. It waits only for the name
     * to appear in the list, not for that printer to become active.
     */
    private suspend fun ConfiguracionImpresoraViewModel.agregarRed(nombre: String, puerto: Int) {
        agregar(RolImpresora.PRINCIPAL)
        setModo(ModoConexion.RED)
        setHost("127.0.0.1")
        setPuerto(puerto.toString())
        setNombre(nombre)
        uiState.cuando { it.asistente?.conexionValida == true }
        guardarAsistente()
        uiState.cuando { s -> s.impresoras.any { it.nombre == nombre } }
    }

    @Test
    fun `PRN-02 busca impresoras en la red y elige una encontrada en el puerto 9100`() = runBlocking<Unit> {
        val vm = koin.koin.get<ConfiguracionImpresoraViewModel>()
        vm.agregar(RolImpresora.PRINCIPAL)
        vm.setModo(ModoConexion.RED)
        // Runs a network scan and waits until a search has both run and finished. No loopback
        // address may be among the hosts found.
        vm.buscarRed()
        val a = vm.uiState.cuando { it.asistente?.redBuscada == true && it.asistente?.buscandoRed == false }.asistente!!
        assertTrue(a.encontradas.none { it.startsWith("127.") })
        // Starting a new search and stopping it at once must leave buscandoRed false right after
        // the call.
        vm.buscarRed()
        vm.detenerBusqueda()
        assertEquals(false, vm.uiState.value.asistente?.buscandoRed)
        // Choosing a host fills host and port, as the assertion shows with port 9100, even though
        // the scan did not find this host.
        vm.elegirEncontrada("127.0.0.1")
        vm.setNombre("Caja")
        val elegida = vm.uiState.cuando { it.asistente?.conexionValida == true }.asistente!!
        assertEquals("127.0.0.1" to "9100", elegida.host to elegida.puerto)
        // The saved printer is the only one and shows the chosen host and port in its detail.
        vm.guardarAsistente()
        assertEquals("Red 127.0.0.1:9100", vm.uiState.cuando { it.impresoras.isNotEmpty() }.impresoras.single().detalleConexion)
    }

    @Test
    fun `PRN-03 elige la impresora activa y al borrar la activa queda la otra`() = runBlocking<Unit> {
        val vm = koin.koin.get<ConfiguracionImpresoraViewModel>()
        // Two printers on ports where nothing listens; saving needs only a valid wizard form.
        vm.agregarRed("Mostrador", 9101)
        vm.agregarRed("Bodega", 9102)
        val mostrador = vm.uiState.value.impresoras.first { it.nombre == "Mostrador" }
        // Makes Mostrador the active printer and waits until it is the only active one.
        vm.activar(mostrador.id)
        vm.uiState.cuando { s -> s.impresoras.single { it.activa }.nombre == "Mostrador" }
        // Otro ViewModel (la pantalla reabierta) lee la misma elección de este equipo.
        assertEquals("Mostrador", koin.koin.get<ConfiguracionImpresoraViewModel>().uiState.cuando { it.impresoras.size == 2 }.principalActiva?.nombre)
        // A delete request followed by a cancel must leave both printers in place.
        vm.pedirEliminar(vm.uiState.value.impresoras.first { it.nombre == "Bodega" })
        vm.cancelarEliminar()
        // Deleting the active Mostrador leaves Bodega as the active principal, and the
        // confirmation is cleared.
        vm.pedirEliminar(vm.uiState.value.impresoras.first { it.activa })
        vm.confirmarEliminar()
        val s = vm.uiState.cuando { it.impresoras.size == 1 }
        assertEquals("Bodega", s.principalActiva?.nombre)
        assertNull(s.confirmarEliminar)
    }

    @Test
    fun `PRN-06 guarda la etiquetadora con tamaño y orientacion, la prueba sin cola informa el fallo y se puede retirar`() = runBlocking<Unit> {
        val vm = koin.koin.get<ConfiguracionImpresoraViewModel>()
        // Opens the label wizard and waits for the list of print queues to finish loading.
        vm.agregarEtiquetadora()
        vm.uiState.cuando { it.asistenteEtiquetadora?.cargandoLista == false }
        // Selecting a queue also fills the wizard's name with the same text.
        vm.seleccionarEtiquetadora("Zebra ZD220")
        assertEquals("Zebra ZD220", vm.uiState.value.asistenteEtiquetadora?.nombre)
        vm.guardarEtiquetadora()
        // Saving closes the wizard and sets the label printer in the state.
        vm.uiState.cuando { it.etiquetadora != null && it.asistenteEtiquetadora == null }
        withContext(Dispatchers.Main) {} // el borrador se alinea a la guardada en el hilo de la UI: esperar a que termine
        // Sizes are entered as text in the form and saved as the doubles 60.0 and 40.0. The
        // orientation is stored as the enum name.
        vm.updateEtiqueta { it.copy(anchoMm = "60", altoMm = "40", orientacion = OrientacionEtiqueta.VERTICAL) }
        vm.guardarEtiqueta()
        // A fresh instance reads impresora.properties, which proves the values were written to
        // disk.
        val guardada = EtiquetadoraDesktop(carpeta.resolve("impresora.properties")).etiquetadora.value!!
        assertEquals(listOf(60.0, 40.0), listOf(guardada.anchoMm, guardada.altoMm))
        assertEquals("VERTICAL" to "Zebra ZD220", guardada.orientacion to guardada.cola)
        // There is no such print queue in the test environment, so the test print must fail and
        // report it: the first value of avisoEtiqueta is false.
        vm.imprimirPruebaEtiqueta()
        assertEquals(false, vm.uiState.cuando { !it.imprimiendoEtiqueta && it.avisoEtiqueta != null }.avisoEtiqueta?.first)
        // Asks for deletion and confirms it, then waits until the label printer and the dialog
        // flag are both cleared.
        vm.pedirEliminarEtiquetadora()
        vm.confirmarEliminarEtiquetadora()
        vm.uiState.cuando { it.etiquetadora == null && !it.confirmarEliminarEtiquetadora }
        // A fresh instance over the same file no longer finds a label printer.
        assertNull(EtiquetadoraDesktop(carpeta.resolve("impresora.properties")).etiquetadora.value)
    }

    @Test
    fun `SHR-01 y SHR-02 prepara la cotizacion en carta y ticket, PDF e imagen, y recuerda el formato`() = runBlocking<Unit> {
        val compartir = koin.koin.get<CompartirDocumentosVenta>()
        // Decimal values are built from strings, so the amounts are exact.
        val venta = VentaDetalleResponse(id = 5, numeroInterno = 42, nombreCliente = "Luisa Pérez", clienteTelefono = "5555-0000",
            subtotal = Decimal("120.50"), total = Decimal("120.50"))
        // The remembered format becomes formatoInicial for the next prepared document.
        compartir.recordarFormato(FormatoCompartir.CARTA_PDF)
        // preparar returns a Result and builds a file for every format at once, keyed by format.
        val doc = compartir.preparar(venta, comoCotizacion = true).getOrThrow()
        assertEquals(FormatoCompartir.entries.toSet(), doc.archivos.keys)
        assertEquals(FormatoCompartir.CARTA_PDF, doc.formatoInicial)
        // As a quotation the document type is COTIZACION, and the number is shown as #42.
        assertEquals(TipoDocumentoCompartido.COTIZACION to "#42", doc.tipoDocumento to doc.numeroDocumento)
        val pdf = doc.archivos.getValue(FormatoCompartir.CARTA_PDF)
        // The internal number 42 is zero-padded to six digits in the file name.
        assertEquals("Cotizacion 000042.pdf", pdf.nombre)
        // The first four bytes of the file are the PDF signature.
        assertEquals("%PDF", File(pdf.rutas.single()).readBytes().copyOfRange(0, 4).decodeToString())
        compartir.recordarFormato(FormatoCompartir.TICKET_PNG)
        // Without comoCotizacion the same sale comes out as COMPROBANTE. copy changes only the
        // number, and the remembered TICKET_PNG is now the initial format.
        val otra = compartir.preparar(venta.copy(numeroInterno = 43)).getOrThrow()
        assertEquals(FormatoCompartir.TICKET_PNG to TipoDocumentoCompartido.COMPROBANTE, otra.formatoInicial to otra.tipoDocumento)

        // SHR-02: lo que se copia al portapapeles: la lista de archivos y, de una imagen suelta, la imagen.
        val png = otra.archivos.getValue(FormatoCompartir.TICKET_PNG)
        // Wraps the ticket image for the clipboard: it offers the file list and, for a single
        // image, the decoded image.
        val copia = ArchivosTransferibles(png)
        assertEquals(listOf(File(png.rutas.single())), copia.getTransferData(DataFlavor.javaFileListFlavor))
        // A width over 300 pixels shows that a real rendered ticket image was returned.
        assertTrue((copia.getTransferData(DataFlavor.imageFlavor) as BufferedImage).width > 300)
        // A PDF is offered only as a file list, never as an image.
        assertFalse(ArchivosTransferibles(pdf).isDataFlavorSupported(DataFlavor.imageFlavor))
        // Sin escritorio (pruebas headless) copiar y abrir avisan que no se pudo, sin romper.
        assertFalse(compartir.copiarAlPortapapeles(png))
        // Both copiarAlPortapapeles and abrir return false when there is no desktop, rather than
        // throwing.
        assertFalse(compartir.abrir(pdf))
    }
}
