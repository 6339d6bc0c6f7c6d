/*
 * Integration tests for the credential designer, run against an in-process Ktor backend. Before
 * each test, arrancar seeds a Backend, serves it on a free local port, and builds a separate Koin
 * graph pointed at that port. It then logs in as the administrator and waits until permissions and
 * user info have arrived. Each test takes CredencialDisenadorViewModel from Koin, drives it with
 * calls, and waits on uiState through cuando. Assertions check the view model state, the Backend's
 * template collection, or the PDF written into the temporary folder. cerrar closes Koin before
 * stopping the server.
 */
package com.gartadex.TiendaAppSaaS.administracion

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.di.desktopCredencialModule
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.EstiloCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.TamanoCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui.CredencialDisenadorUiState
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui.CredencialDisenadorViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui.EstadoCredencial
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.apache.pdfbox.Loader
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Diseñador de credenciales (diseño, plantillas, PDF) contra el backend de prueba. */
@Timeout(120)
class CredencialDisenadorTest {
    /**
     * JUnit injects a fresh temporary directory for each test; it holds the session properties
     * file and is the folder given to desktopCredencialModule, under which the printed PDF is
     * looked for.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend
    /**
     * Subject shared by all tests: identificador "u-7" appears in the PDF name credencial_u-7.pdf,
     * nombre is what disenador waits for, and the two roles let toggleRol("Ventas") leave "Caja"
     * as the shown role.
     */
    private val datos = CredencialDatosBase("u-7", "Ana María López Pérez", cargo = "Cajera", qrContent = "QR-7", roles = listOf("Caja", "Ventas"))

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // The Backend is seeded by sembrar before the server starts, so the first request already
        // sees seeded data; port 0 leaves the choice of port to the operating system.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }
        servidor.start(wait = false)
        // With port 0 the real port is only known after binding; resolvedConnectors suspends until
        // then, and that port builds the client base URL below.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // A standalone koinApplication, instead of a global one, keeps each test's graph separate
        // until cerrar closes it.
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopCredencialModule(carpeta))
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            // Logs in with the seeded administrator and remember = true; the session data arrives
            // through flows afterwards, so the next lines wait for it.
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            // Blocks until the permission set is non-empty; if that takes over 30 s, setup fails
            // with a timeout.
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
            // las plantillas se cargan con la empresa de la sesión
            withTimeout(30_000) { koin.koin.get<SessionManager>().userInfo.first { it != null } }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        // Stops the server with a 100 ms grace period and a 1000 ms hard limit.
        servidor.stop(100, 1000)
    }

    /**
     * Returns the first value of the StateFlow that meets condicion. A StateFlow gives its current
     * value to a new collector, so this returns at once if the state already matches; otherwise it
     * throws after 30 s.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    private suspend fun disenador(): CredencialDisenadorViewModel = koin.koin.get<CredencialDisenadorViewModel>().also {
        // 0xFF1565C0 is larger than Int.MAX_VALUE, so the literal is a Long; toInt keeps its low
        // 32 bits and yields a negative Int.
        it.inicializar(datos, 0xFF1565C0.toInt())
        // Returns only once the name from datos is in the state and template sync has finished, so
        // later template and layout checks do not race the initial load.
        it.uiState.cuando { s -> s.nombre == datos.nombre && !s.sincronizandoPlantillas }
    }

    /** CRED-01: estilo, tamaño, roles y diseño libre con margen cambian el layout con el que se pinta. */
    @Test
    fun disenarLaCredencialCambiaElLayoutEfectivo() = runBlocking {
        val vm = disenador()
        vm.seleccionarEstilo(EstiloCredencial.MODERNA)
        vm.setCampos { it.copy(mostrarNombreCompleto = false) }
        vm.toggleRol("Ventas")
        vm.setTamano(TamanoCredencial.CR80_HORIZONTAL)
        vm.activarDisenoCustom()
        // diseno is only non-null after activarDisenoCustom, so this order is required;
        // conMargen(0.05f) yields the layout whose margin layoutEfectivo must then report.
        vm.setLayout(vm.uiState.value.diseno!!.conMargen(0.05f))
        val s = vm.uiState.value
        assertEquals(EstiloCredencial.MODERNA, s.estilo)
        // With mostrarNombreCompleto off, "Ana María López Pérez" is expected to show as "Ana
        // López".
        assertEquals("Ana López", s.contenido.nombre)
        // Toggling "Ventas" off from ["Caja", "Ventas"] leaves "Caja" as the displayed role.
        assertEquals("Caja", s.contenido.rol)
        assertEquals(TamanoCredencial.CR80_HORIZONTAL, s.layoutEfectivo.tamano)
        assertEquals(0.05f, s.layoutEfectivo.margen, 0.001f)
        assertTrue(s.tieneDisenoCustom && s.hayCambiosPlantilla)
    }

    /** CRED-02: guardar una plantilla la sube al backend; otro diseñador la carga; eliminarla la quita. */
    @Test
    fun guardarCargarYEliminarUnaPlantilla() = runBlocking {
        val vm = disenador()
        vm.setTamano(TamanoCredencial.GAFETE_VERTICAL)
        vm.activarDisenoCustom()
        // The surrounding spaces are expected to be trimmed: "  Cajeros " is listed later as
        // "Cajeros".
        vm.setNombrePlantilla("  Cajeros ")
        vm.guardarPlantilla()
        // Saving runs asynchronously, so the Backend is only read after the success state appears.
        vm.uiState.cuando { it.estado == EstadoCredencial.Exito("Plantilla guardada") }
        assertEquals(1, b.empresa(1).coleccion("plantillas-credencial").todos().size)

        // A second designer must read the template from the backend, not from the first one's
        // state.
        val otro = disenador()
        // single() also asserts that exactly one template exists.
        val p = otro.plantillasGuardadas.cuando { it.isNotEmpty() }.single()
        assertEquals("Cajeros", p.nombre)
        otro.cargarPlantilla(p)
        val s: CredencialDisenadorUiState = otro.uiState.value
        assertEquals(TamanoCredencial.GAFETE_VERTICAL, s.layoutEfectivo.tamano)
        assertEquals("Cajeros", s.nombrePlantilla)
        // A template that has just been loaded counts as unchanged.
        assertTrue(!s.hayCambiosPlantilla)

        otro.eliminarPlantilla(p.id)
        otro.plantillasGuardadas.cuando { it.isEmpty() }
        // Deletion must reach the Backend too, not only the view model's list.
        assertTrue(b.empresa(1).coleccion("plantillas-credencial").todos().isEmpty())
    }

    /** CRED-03: imprimir escribe la hoja PDF con la credencial en la carpeta `credenciales`; sin QR no imprime. */
    @Test
    fun imprimirGeneraLaHojaPdf() = runBlocking {
        val vm = disenador()
        vm.setGuiasCorte(true)
        vm.imprimir()
        // Waits until printing has left both Idle and Trabajando, that is, until it has ended
        // either way; the file checks then decide the outcome.
        vm.uiState.cuando { it.estado !is EstadoCredencial.Trabajando && it.estado != EstadoCredencial.Idle }
        val pdf = carpeta.resolve("credenciales").resolve("credencial_u-7.pdf")
        assertTrue(Files.exists(pdf))
        // PDFBox opens the file and use closes it; the sheet must have one page.
        Loader.loadPDF(pdf.toFile()).use { assertEquals(1, it.numberOfPages) }

        val sinQr = koin.koin.get<CredencialDisenadorViewModel>()
        // Initialised directly, without disenador, with an empty qrContent and a different
        // identificador.
        sinQr.inicializar(datos.copy(identificador = "u-8", qrContent = ""), 0)
        sinQr.imprimir()
        // Read immediately rather than through cuando, so the empty-QR check is expected to set
        // the error synchronously inside imprimir.
        assertEquals(EstadoCredencial.Error("La credencial no tiene datos de acceso (QR)."), sinQr.uiState.value.estado)
    }
}
