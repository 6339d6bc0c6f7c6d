/*
 * Runs the program's real login Koin modules against a test backend on a free port, and stores the
 * session in a file inside a JUnit temp folder. Every test first calls arrancar, which starts the
 * backend and builds a Koin application that is not global. cerrar then closes both. Tests log in
 * either through LoginViewModel, as the form does, or through AuthRepository.login with a
 * LoginRequest built by peticion. They then check the stored session, the permissions, token
 * refresh and the choice between companies.
 */
package com.gartadex.TiendaAppSaaS.auth

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.AuthPreferences
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.MultiplesEmpresasException
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.auth.ui.LoginUiState
import com.gartadex.TiendaAppSaaS.feature.auth.ui.LoginViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendEnMarcha
import com.gartadex.TiendaAppSaaS.stubs.backend.iniciarBackend
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Inicio de sesión con los módulos del programa contra el backend de prueba. */
class InicioSesionTest {
    /**
     * JUnit creates a fresh temp folder for each test, so no saved session carries over from one
     * test to the next.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var backend: BackendEnMarcha
    private lateinit var koin: KoinApplication

    /**
     * The data-folder property is set before the backend and modules are built. Port 0 lets the
     * system pick a free port, and backend.url carries the real address into networkModule. The
     * returned repository is the module's own instance, so the tests share its session with every
     * other component of this Koin application.
     */
    private fun arrancar(config: BackendConfig = BackendConfig(port = 0)): AuthRepository {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        backend = iniciarBackend(config)
        koin = koinApplication {
            modules(networkModule(backend.url), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")))
        }
        return koin.koin.get()
    }

    /**
     * Defaults to the seeded administrator's credentials. A null empresaId leaves the choice of
     * company to the server, which the two-company test relies on. Device info comes from the
     * module's provider, as it does in a real login.
     */
    private suspend fun peticion(email: String = "admin@mitienda.local", password: String = "admin123", empresaId: Long? = null) =
        LoginRequest(email, password, koin.koin.get<DeviceInfoProvider>().getDeviceInfo(), empresaId)

    /**
     * Both fields are lateinit, so every test must call arrancar before it ends.
     */
    @AfterTest
    fun cerrar() {
        koin.close()
        backend.stop()
    }

    /** Lo que hace la pantalla: escribe las credenciales en el LoginViewModel del módulo y envía. */
    private suspend fun entrarDesdeFormulario(password: String): LoginUiState {
        val vm = koin.koin.get<LoginViewModel>()
        // The padded email still logs in (see AUTH-01), so the form path must tolerate surrounding
        // spaces.
        vm.actualizarEmail(" admin@mitienda.local ")
        vm.actualizarPassword(password)
        vm.login()
        // Waits for the first state with a success or a message. After 30 seconds withTimeout
        // throws, and the test fails.
        return withTimeout(30_000) { vm.uiState.first { it.isLoginExitoso || it.mensaje != null } }
    }

    @Test
    fun `AUTH-01 el administrador inicia sesion y queda en su empresa con sus permisos`() = runBlocking {
        val auth = arrancar()
        assertTrue(entrarDesdeFormulario("admin123").isLoginExitoso)

        val sesion = auth.sesion.value!!
        assertEquals(1L, sesion.empresaId)
        assertEquals("Mi Tienda", sesion.nombreEmpresa)
        val permisos = koin.koin.get<SessionManager>().permisos
        // Permissions arrive after the login returns, so the check waits until the flow is
        // non-empty before asking hasPermission.
        withTimeout(30_000) { permisos.first { it.isNotEmpty() } }
        assertTrue(koin.koin.get<SessionManager>().hasPermission(AppPermission.VENTAS_CREAR))
    }

    @Test
    fun `una contrasena equivocada muestra el mensaje del servidor y no guarda sesion`() = runBlocking {
        val auth = arrancar()
        val estado = entrarDesdeFormulario("otra")

        assertEquals("Correo o contraseña incorrectos", estado.mensaje?.text)
        assertEquals(false, estado.isLoginExitoso)
        // The session stays null or keeps no token, so a failed login saves nothing.
        assertNull(auth.sesion.value?.token)
    }

    @Test
    fun `APP-05 un 401 refresca el token y repite la llamada`() = runBlocking {
        val auth = arrancar()
        auth.login(peticion(), remember = true)
        val anterior = auth.sesion.value?.token
        // El servidor deja de aceptar el access token (p. ej. cambiaron los permisos); el refresh sigue vigente.
        backend.backend.sesiones.values.forEach { it.versionToken++ }

        // A plain request through the module's HttpClient: the first attempt is refused, the
        // client refreshes and repeats the call, so the test sees OK together with a token that
        // differs from the one before.
        val respuesta = koin.koin.get<HttpClient>().get("empresa/lista-empresas")

        assertEquals(HttpStatusCode.OK, respuesta.status)
        assertNotEquals(anterior, auth.sesion.value?.token)
    }

    @Test
    fun `APP-05 un refresh que leyo la sesion antes de guardarse la clave usa la misma clave`() = runBlocking {
        arrancar().login(peticion(), remember = true)
        val preferencias = koin.koin.get<AuthPreferences>()
        // Lo que leyó un refresh antes de que otro guardara la clave de idempotencia.
        val vista = preferencias.sesionActivaVigente()!!
        val clave = preferencias.getOrCreateRefreshIdempotencyKey()

        // A snapshot of the session taken before the key existed must resolve to the same key that
        // was stored later. Asking for the key a second time must not create a new one.
        assertEquals(clave, preferencias.refreshKeyFor(vista))
        assertEquals(clave, preferencias.getOrCreateRefreshIdempotencyKey())
    }

    @Test
    fun `con dos empresas se elige una y se entra a esa`() = runBlocking {
        val auth = arrancar(BackendConfig(port = 0, segundaEmpresa = true))
        // Without an empresaId the server lists the companies and the login throws. Only the
        // selectable ones count toward the expected names.
        val eleccion = assertFailsWith<MultiplesEmpresasException> { auth.login(peticion(), remember = true) }
        assertEquals(listOf("Mi Tienda", "Mi Tienda Sucursal"), eleccion.empresas.filter { it.seleccionable }.map { it.nombreComercial })

        // Logging in again with the second entry's id enters that company. The session then
        // reports id 2 and knows there are other companies.
        auth.login(peticion(empresaId = eleccion.empresas[1].id), remember = true)

        assertEquals(2L, auth.sesion.value?.empresaId)
        assertTrue(auth.sesion.value?.tieneOtrasEmpresas == true)
    }
}
