/*
 * Checks the sales configuration screen against a seeded stub backend. One test saves edits and
 * reads them back through a second view model and through the repository. The other shows that a
 * minimum margin above the default margin is refused both by the form and by the backend. Setup
 * follows the same pattern as the POS tests with fewer modules: a free-port server, an isolated
 * Koin application, a login, and a wait for permissions.
 */
package com.gartadex.TiendaAppSaaS.pos

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.request.ActualizarConfiguracionVentasRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasViewModel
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
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Punto de venta y su configuración contra el backend de prueba con las rutas de la parte pos. */
class PosTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // Only network, messages, auth, session and configuracion ventas are loaded, since these
        // tests touch nothing else.
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), configuracionVentasModule)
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
        koin.cerrarPos()
        servidor.stop(100, 1000)
    }

    /**
     * Returns the first state that satisfies condicion, or times out after 30 s.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    @Test
    fun `EMPR-06 edita y guarda la configuracion de ventas`(): Unit = runBlocking {
        val vm = koin.vm<ConfiguracionVentasViewModel>()
        vm.cargarSiEsNecesario()
        val inicial = vm.uiState.cuando { it.config != null }.config!!
        // The seeded minimum margin.
        assertEquals(10, inicial.margenMinimo)
        vm.editar()
        // Minimum 20 and default 35. Toggling MEDIO adds it to a set that already holds ENTERO, as
        // the later assertion shows.
        vm.setMargenMinimo(20)
        vm.setMargenDefault(35)
        vm.toggleRedondeo(TipoRedondeo.MEDIO)
        vm.updateForm { it.copy(maxVentasLocal = 5) }
        vm.guardar()
        // The save is over once the form has left edit mode and submission has ended.
        vm.uiState.cuando { !it.editando && !it.isSubmitting }
        // Otra pantalla (otro ViewModel) lee lo guardado en el backend.
        val otro = koin.vm<ConfiguracionVentasViewModel>()
        // The second view model reads from the backend. The wait is on margenMinimo 20, so an
        // older value is not accepted.
        otro.cargar()
        val leido = otro.uiState.cuando { it.config?.margenMinimo == 20 }.config!!
        assertEquals(35, leido.margenDefault)
        assertEquals(setOf(TipoRedondeo.ENTERO, TipoRedondeo.MEDIO), leido.tiposRedondeo)
        assertEquals(5, leido.maxVentasLocal)
        // Through the repository, redondeo reads MEDIO after the toggle.
        assertEquals(TipoRedondeo.MEDIO, koin.koin.get<ConfiguracionVentasRepository>().obtener().redondeo)
    }

    @Test
    fun `EMPR-06 un margen sugerido bajo el minimo no se guarda`(): Unit = runBlocking {
        val vm = koin.vm<ConfiguracionVentasViewModel>()
        vm.cargarSiEsNecesario()
        vm.uiState.cuando { it.config != null }
        vm.editar()
        // A minimum of 40 above a default of 20 is the invalid case.
        vm.updateForm { it.copy(margenMinimo = 40, margenDefault = 20) }
        vm.guardar()
        // The form reports margenError immediately after guardar, with no wait on a backend
        // answer.
        assertEquals(true, vm.uiState.value.config?.margenError != null)
        val repo = koin.koin.get<ConfiguracionVentasRepository>()
        // The same pair sent straight to the backend must also be refused, with status 400.
        val e = assertFailsWith<BackendException> {
            repo.actualizar(ActualizarConfiguracionVentasRequest(40.0, 20.0, listOf("ENTERO"), true, true, true,
                "INCREMENTAR", "PRECIO_ASC", false, "TICKET", "DIRECTA", 0, false, false))
        }
        assertEquals(400, e.statusCode)
        // The stored minimum is still the seeded 10, so neither attempt saved anything.
        assertEquals(10, repo.obtener().margenMinimo)
    }
}
