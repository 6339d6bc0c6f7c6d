/*
 * Tests ticket printing from the desktop app: adding a network printer through the setup wizard,
 * sending a test ticket and the cash-drawer command over a socket, printing to files, company data
 * on printed tickets, the server-side ticket layout and its preview, and the failure messages.
 * Each test gets a seeded test backend on an OS-chosen loopback port, a private Koin container and
 * a completed login. A fake network printer accepts TCP connections and queues the bytes of each
 * connection, so a test can read exactly what the app sent. File-mode tests read the ticket
 * folder, which is wiped in teardown and at the start of the tests that use it.
 */
package com.gartadex.TiendaAppSaaS.dispositivos

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.impresion.ConfiguracionImpresoraViewModel
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.PreferenciasImpresora
import com.gartadex.TiendaAppSaaS.desktop.impresion.SistemaImpresion
import com.gartadex.TiendaAppSaaS.desktop.impresion.desktopImpresionModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.AperturaCajaApiService
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ModoConexion
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.RolImpresora
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ElementoTicket
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketViewModel
import com.gartadex.TiendaAppSaaS.feature.empresa.di.empresaModule
import com.gartadex.TiendaAppSaaS.feature.empresa.ui.EmpresaViewModel
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain.InfoDocumentoEmpresaRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.model.ContenidoDocumentoVenta
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.dispositivos.configuracionTicket
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.client.HttpClient
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import kotlin.concurrent.thread
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Impresoras de tickets de este equipo y diseño del ticket, contra el backend de prueba. */
@Timeout(120)
class ImpresionTest {
    /**
     * A new directory for each test; it holds the session and printer properties files.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * Kept as a field so the ticket-layout tests can read the company configuration straight from
     * the backend.
     */
    private lateinit var b: Backend

    /** FEL (otra parte): ninguna venta de estas pruebas está certificada. */
    private val sinFel = Proxy.newProxyInstance(FelRepository::class.java.classLoader, arrayOf(FelRepository::class.java)) { _, m, _ ->
        error("no usado: ${m.name}")
    } as FelRepository

    @BeforeTest
    fun arrancar() {
        // Set before the Koin modules that read the data folder are created.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the OS choose the port, and wait = false lets setup continue on this thread.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // Waits for the engine to bind and takes the real port for the client base URL.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            // Unlike the other device tests, empresaModule is included here so the company profile
            // can be edited and printed.
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopImpresionModule, empresaModule,
                module {
                    single { sinFel }
                    single { AperturaCajaApiService(get<HttpClient>()) }
                    // The printer preferences and the label printer share one properties file in
                    // the temp folder.
                    single { PreferenciasImpresora(carpeta.resolve("impresora.properties")) }
                    single { EtiquetadoraDesktop(carpeta.resolve("impresora.properties")) }
                })
        }
        // Login must complete and permissions must be published before any test body runs, within
        // 30 s.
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
        // carpetaTickets is not under the per-test temp folder, so it is deleted after each test;
        // otherwise files would pile up across tests.
        SistemaImpresion.carpetaTickets.toFile().deleteRecursively()
        // Closes the container before the server stops.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Suspends until a value matches the condition, with a 30 s limit so a missing state fails
     * instead of hanging.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /** Una impresora de red de mentira: escucha en 127.0.0.1 y guarda lo que le llega en cada conexión. */
    private class ImpresoraRed : AutoCloseable {
        /**
         * Port 0 picks a free port, with a backlog of 5, bound to loopback only. Tests read
         * localPort to configure the printer.
         */
        val socket = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        /**
         * A thread-safe queue between the accept thread and the test thread, holding one entry per
         * finished connection.
         */
        val recibidos = java.util.concurrent.LinkedBlockingQueue<ByteArray>()
        init {
            // A daemon thread, so it never keeps the JVM alive. Each connection is read to end of
            // stream, so an entry appears only after the app closes its socket. Closing the server
            // socket makes accept throw, which runCatching swallows, and the loop ends.
            thread(isDaemon = true) {
                runCatching { while (true) socket.accept().use { recibidos.put(it.getInputStream().readBytes()) } }
            }
        }
        /**
         * Waits up to 10 s for the next connection's bytes, then fails with an error if nothing
         * arrived.
         */
        fun siguiente(): ByteArray = recibidos.poll(10, java.util.concurrent.TimeUnit.SECONDS) ?: error("no llegó nada")
        /**
         * Closing the socket also ends the accept thread.
         */
        override fun close() = socket.close()
    }

    /** PRN-01: el asistente guarda una impresora de red (host:puerto) como principal en uso. */
    private suspend fun agregarImpresoraRed(vm: ConfiguracionImpresoraViewModel, puerto: Int) {
        // Wizard steps in order: start a principal printer, pick network mode, then set host, port
        // and name.
        vm.agregar(RolImpresora.PRINCIPAL)
        vm.setModo(ModoConexion.RED)
        vm.setHost("127.0.0.1")
        vm.setPuerto(puerto.toString())
        vm.setNombre("Mostrador")
        // Saving before the wizard reports a valid connection could store an incomplete form, so
        // the helper waits for that first.
        vm.uiState.cuando { it.asistente?.conexionValida == true }
        vm.guardarAsistente()
        // Confirms the printer is stored and marked active, which is the state the print tests
        // need.
        vm.uiState.cuando { s -> s.impresoras.any { it.activa && it.nombre == "Mostrador" } }
    }

    @Test
    fun `PRN-01 PRN-04 y PRN-08 agrega una impresora de red, imprime el ticket de prueba y abre el cajon`() = runBlocking<Unit> {
        ImpresoraRed().use { impresora ->
            val vm = koin.koin.get<ConfiguracionImpresoraViewModel>()
            // Points the printer at the fake printer's port.
            agregarImpresoraRed(vm, impresora.socket.localPort)
            // The connection detail shows the mode, the host and the real port.
            assertEquals("Red 127.0.0.1:${impresora.socket.localPort}", vm.uiState.value.impresoras.single().detalleConexion)

            // probarTicket opens one connection. ISO-8859-1 maps each byte to one character, so
            // any byte sequence decodes and the ESC and layout checks work on the raw bytes.
            vm.probarTicket()
            val ticket = impresora.siguiente().toString(Charsets.ISO_8859_1)
            assertTrue(ticket.startsWith("\u001B@"), "empieza con ESC @")
            // The title comes from the ticket configuration stored on the server, and the lines
            // and total come from the built-in sample sale.
            assertTrue("TICKET DE VENTA" in ticket, "título del ticket guardado en el servidor")
            assertTrue("Producto de ejem      4.25     11.75" in ticket, "líneas de la venta de muestra")
            assertTrue("50.25" in ticket, "total de la venta de muestra")
            // avisoTicket is a pair, and true as its first value means the print succeeded.
            assertEquals(true, vm.uiState.cuando { it.avisoTicket != null }.avisoTicket?.first)

            // The drawer command arrives on a separate connection. Each byte is masked with 0xFF
            // because Kotlin bytes are signed, so the values can be compared as unsigned ints.
            vm.abrirCajon(vm.uiState.value.impresoras.single().id)
            assertEquals(listOf(0x1B, 0x70, 0x00, 0x19, 0xFA), impresora.siguiente().map { it.toInt() and 0xFF })
        }
    }

    @Test
    fun `PRN-07 imprime a un archivo en la carpeta de tickets`() = runBlocking<Unit> {
        // Clears the folder first so that exactly one file is expected afterwards.
        SistemaImpresion.carpetaTickets.toFile().deleteRecursively()
        val vm = koin.koin.get<ConfiguracionImpresoraViewModel>()
        // File mode must be offered before the wizard can select it.
        assertTrue(vm.uiState.value.mostrarArchivo)
        vm.agregar(RolImpresora.PRINCIPAL)
        vm.setModo(ModoConexion.ARCHIVO)
        vm.setNombre("Archivo")
        vm.uiState.cuando { it.asistente?.conexionValida == true }
        // Prints from the wizard without saving the printer. resultadoPrueba is an (ok, message)
        // pair.
        vm.probarEnAsistente()
        val resultado = vm.uiState.cuando { it.asistente?.resultadoPrueba != null }.asistente!!.resultadoPrueba!!
        assertEquals(true to "Prueba guardada en la carpeta", resultado)
        // use closes the directory stream. A single file proves the test printed exactly once.
        val archivos = Files.list(SistemaImpresion.carpetaTickets).use { it.toList() }
        assertEquals(1, archivos.size)
        assertTrue("TICKET DE VENTA" in Files.readAllBytes(archivos.single()).toString(Charsets.ISO_8859_1))
    }

    @Test
    fun `EMPR-02 y PRN-07 el nombre, NIT, direccion y telefono guardados en Empresa salen en el ticket impreso`() = runBlocking<Unit> {
        SistemaImpresion.carpetaTickets.toFile().deleteRecursively()
        // The company document info is read before the profile changes, so the later print must
        // show the new values and not the ones read here.
        koin.koin.get<InfoDocumentoEmpresaRepository>().obtener() // ya leídos antes de guardar, como al imprimir una venta
        // cargarPerfil loads asynchronously. Waiting for the profile means the form edits start
        // from loaded data.
        val empresa = koin.koin.get<EmpresaViewModel>().apply { cargarPerfil() }
        empresa.uiState.cuando { it.perfil != null }
        empresa.updateForm { it.copy(nombreComercial = "Abarrotes Sol", nit = "1234567", direccionFiscal = "5a calle 3-10", telefonoContacto = "5555-1234") }
        // Saves the profile and waits until the stored profile shows the new trade name.
        empresa.intentarGuardar()
        empresa.uiState.cuando { it.perfil?.nombreComercial == "Abarrotes Sol" }
        val vm = koin.koin.get<ConfiguracionImpresoraViewModel>()
        vm.agregar(RolImpresora.PRINCIPAL)
        vm.setModo(ModoConexion.ARCHIVO)
        vm.setNombre("Archivo")
        vm.uiState.cuando { it.asistente?.conexionValida == true }
        vm.probarEnAsistente()
        vm.uiState.cuando { it.asistente?.resultadoPrueba != null }
        // Exactly one file must exist because the folder was cleared at the start.
        val ticket = Files.readAllBytes(Files.list(SistemaImpresion.carpetaTickets).use { it.toList() }.single()).toString(Charsets.ISO_8859_1)
        // Each value is checked separately and ignoring case, with the whole ticket text as the
        // failure message.
        listOf("Abarrotes Sol", "1234567", "5a calle 3-10", "5555-1234").forEach { assertTrue(ticket.contains(it, ignoreCase = true), ticket) }
    }

    @Test
    fun `EMPR-08 y PRN-05 cambia el ticket en el servidor y la vista previa lo muestra`() = runBlocking<Unit> {
        val ticket = koin.koin.get<ConfiguracionTicketViewModel>()
        // Loads the ticket configuration and waits for it to arrive before entering edit mode.
        ticket.cargar()
        ticket.uiState.cuando { it.config != null && !it.isLoading }
        ticket.editar()
        // Changes the title and the number of copies in the form; guardar sends them to the
        // server.
        ticket.updateForm { copy(tituloTicket = "NOTA DE ENVIO", numeroCopiaText = "2") }
        ticket.guardar()
        // The save is done once the form has left edit mode and is no longer submitting. The
        // values are then read straight from the backend for company 1.
        ticket.uiState.cuando { !it.editando && !it.isSubmitting }
        assertEquals("NOTA DE ENVIO", b.empresa(1).configuracionTicket().tituloTicket)
        assertEquals(2, b.empresa(1).configuracionTicket().numeroCopias)

        val vm = koin.koin.get<ConfiguracionImpresoraViewModel>()
        // The printer screen pulls the new configuration. The wait requires the title, a preview
        // and a sync time to be present together.
        vm.sincronizarConfig()
        val s = vm.uiState.cuando { it.configTicket?.titulo == "NOTA DE ENVIO" && it.vistaPrevia != null && it.ultimaSincronizacion != null }
        assertEquals(2, s.configTicket?.copias)
        // Waits again until a text element of the preview contains the new title. The preview is
        // expected to be 48 columns wide.
        val textos = vm.uiState.cuando { v -> v.vistaPrevia!!.elementos.any { it is ElementoTicket.Texto && "NOTA DE ENVIO" in it.texto } }
        assertEquals(48, textos.vistaPrevia!!.columnas)
    }

    @Test
    fun `EMPR-08 el servidor rechaza copias fuera de rango y el formulario sigue en edicion`() = runBlocking<Unit> {
        val ticket = koin.koin.get<ConfiguracionTicketViewModel>()
        ticket.cargar()
        ticket.uiState.cuando { it.config != null && !it.isLoading }
        ticket.editar()
        // 9 copies is rejected by the server. After submitting ends, the form stays in edit mode
        // and the server still holds null copies, so nothing was stored.
        ticket.updateForm { copy(numeroCopiaText = "9") }
        ticket.guardar()
        ticket.uiState.cuando { !it.isSubmitting }
        assertTrue(ticket.uiState.value.editando)
        assertEquals(null, b.empresa(1).configuracionTicket().numeroCopias)
    }

    @Test
    fun `PRN-08 sin impresora principal o con la impresora apagada la venta falla con un mensaje`() = runBlocking<Unit> {
        val impresora = koin.koin.get<ImpresoraTickets>()
        // A minimal sale with only id and internal number, enough to reach the printer checks.
        val venta = VentaDetalleResponse(id = 1, numeroInterno = 7)
        // imprimirVenta returns a Result. With no principal printer configured, the failure
        // message starts as asserted.
        val sinImpresora = impresora.imprimirVenta(venta, ContenidoDocumentoVenta.VENTA).exceptionOrNull()
        assertTrue(sinImpresora?.message!!.startsWith("No hay impresora principal activa"))

        // Takes a free port and closes the socket right away, so nothing listens there and the
        // connection fails the way it would for a printer that is switched off.
        val puerto = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        // get() infers ConfiguracionImpresoraViewModel from the helper's parameter type. The
        // wizard saves the printer without a live listener.
        agregarImpresoraRed(koin.koin.get(), puerto)
        val apagada = impresora.imprimirVenta(venta, ContenidoDocumentoVenta.VENTA).exceptionOrNull()
        // The message names the host and port and tells the user to check that the printer is on
        // and on the same network.
        assertEquals("No se pudo conectar con la impresora en 127.0.0.1:$puerto. Revisa que esté encendida y en la misma red.", apagada?.message)
    }
}
