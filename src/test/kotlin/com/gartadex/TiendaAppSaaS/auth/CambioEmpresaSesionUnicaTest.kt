/*
 * Tests the company switcher in two cases that depend on local state. One switches into a company
 * where this device is registered as a fixed cash register; the other counts local sales that were
 * never uploaded. Setup starts the two-company backend on a free port and adds a datos module with
 * a DatabaseManager under the temporary folder and PendientesLocalesDesktop bound as
 * PendientesLocalesPorEmpresa. It then builds a private Koin application and logs the admin into
 * company 1. Teardown closes the databases before closing Koin and stopping the server.
 */
package com.gartadex.TiendaAppSaaS.auth

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.feature.cambio_empresa.PendientesLocalesDesktop
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.di.cambioEmpresaModule
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.PendientesLocales
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.PendientesLocalesPorEmpresa
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui.CambioEmpresaViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Cambio de empresa hacia una caja fija (sesión única) y con ventas locales sin subir, con dos empresas. */
@Timeout(120)
class CambioEmpresaSesionUnicaTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var b: Backend
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0, segundaEmpresa = true)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        val datos = module {
            // Databases live under carpeta, so each test starts with empty local stores.
            single { DatabaseManager(carpeta.resolve("datos")) }
            // get() resolves the DatabaseManager single declared just above.
            single<PendientesLocalesPorEmpresa> { PendientesLocalesDesktop(get()) }
        }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), cambioEmpresaModule, datos)
        }
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                // Both tests assume company 1 is the active session when they start.
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, 1L), remember = true)
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // Runs before koin.close(), while the DatabaseManager can still be resolved from the
        // container.
        koin.koin.get<DatabaseManager>().closeAll()
        koin.close()
        servidor.stop(100, 1000)
    }

    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    @Test
    fun `CEMP-02 en la caja fija de la otra empresa se pide confirmar la sesion unica y luego se entra`(): Unit = runBlocking {
        // The cash register created next is tied to this device through this uuid.
        val uuid = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()?.uuid
        // Adds to company 2 a FIJO register coded CAJA-1 for this device; the test expects this to
        // trigger the single-session confirmation when switching.
        b.empresa(2).coleccion("cajas-fisicas")
            .crear(JsonObject(emptyMap()).con("dispositivoUuid" to uuid, "modoDispositivo" to "FIJO", "codigo" to "CAJA-1"))
        val vm = koin.koin.get<CambioEmpresaViewModel>()
        // abrir(null) opens the selector with no route to return to.
        vm.abrir(null)
        // Waits until loading has ended and both companies are listed, then picks company 2.
        val sucursal = vm.uiState.cuando { !it.cargando && it.empresas.size == 2 }.empresas.first { it.empresaId == 2L }

        vm.seleccionar(sucursal)
        // Selecting a company first asks for its password, so the test waits for that step before
        // typing.
        vm.uiState.cuando { it.empresaContrasena != null }
        vm.actualizarContrasena("admin123")
        vm.confirmarContrasena()
        val confirmar = vm.uiState.cuando { it.confirmarSesionUnica != null }.confirmarSesionUnica
        assertEquals("CAJA-1", confirmar?.codigoCaja)
        // Confirmation is requested before any switch happens, so the active session is still
        // company 1.
        assertEquals(1L, koin.koin.get<AuthRepository>().sesion.value?.empresaId)

        vm.confirmarEntradaSesionUnica()

        // activada signals that the switch has been applied, and only then are the session fields
        // checked.
        vm.transicion.cuando { it?.activada == true }
        assertEquals(2L, koin.koin.get<AuthRepository>().sesion.value?.empresaId)
        // Entering through the FIJO register yields a session whose deviceMode is POS.
        assertEquals("POS", koin.koin.get<AuthRepository>().sesion.value?.deviceMode)
    }

    @Test
    fun `CEMP-03 el selector cuenta las ventas locales que aun no se subieron`(): Unit = runBlocking {
        // Opens company 1's local database and inserts two LOCAL_CONFIRMADA sales directly through
        // its DAO.
        val dao = koin.koin.get<DatabaseManager>().getDatabase(1L).ventaEnCursoDao()
        dao.insertar(VentaEnCursoEntity(uuidSync = "u-1", usuarioEmpresaId = 1L, tipoVenta = "CONTADO", total = 1250L,
            fechaCreacion = 1L, fechaActualizacion = 1L, estado = "LOCAL_CONFIRMADA"))
        // u-2 carries ventaRemoteId 77 while u-1 has none, and the expected count is ventas = 1,
        // so only the sale without a remote id counts.
        dao.insertar(VentaEnCursoEntity(uuidSync = "u-2", usuarioEmpresaId = 1L, tipoVenta = "CONTADO", total = 500L,
            fechaCreacion = 1L, fechaActualizacion = 1L, estado = "LOCAL_CONFIRMADA", ventaRemoteId = 77L))
        val vm = koin.koin.get<CambioEmpresaViewModel>()

        vm.abrir(null)

        // Waits until the map holds company 1's counts, which are filled in after the selector
        // opens.
        val estado = vm.uiState.cuando { it.pendientesPorEmpresa.containsKey(1L) }
        assertEquals(PendientesLocales(ventas = 1, cotizaciones = 0), estado.pendientesPorEmpresa[1L])
    }
}
