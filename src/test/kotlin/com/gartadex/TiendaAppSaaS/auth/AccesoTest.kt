/*
 * Runs the login, saved-session, service-schedule, password-recovery and logout flows end to end
 * against a real HTTP server. Each test starts an in-process Ktor CIO server that wraps a seeded
 * Backend with a second company, then builds its own Koin application whose network module points
 * at that server's port. The app is driven through ViewModels and AuthRepository taken from Koin,
 * and results are awaited by suspending on StateFlow conditions through cuando. Server-side
 * effects are checked directly on the Backend's sessions and collections. The Koin instance is
 * local rather than global, and cerrar closes it, then stops the server unless a test has already
 * stopped it.
 */
package com.gartadex.TiendaAppSaaS.auth

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.auth.ui.AuthSessionViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.ui.LoginUiState
import com.gartadex.TiendaAppSaaS.feature.auth.ui.LoginViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.ui.forgotpassword.ForgotPasswordViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.ui.motivoSesionFinalizada
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.MembresiaBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.UsuarioBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpRequest.BodyPublishers
import java.net.http.HttpResponse.BodyHandlers
import java.nio.file.Path
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Entrada y salida de la cuenta (AUTH) con los módulos del programa contra el backend de prueba con dos empresas. */
@Timeout(120)
class AccesoTest {
    /**
     * JUnit injects a fresh temporary directory for each test, so the session file written under
     * it never carries over between tests.
     */
    @TempDir
    lateinit var carpeta: Path
    /**
     * The same Backend instance is served over HTTP and inspected by assertions, and tests also
     * add users and documents to it directly.
     */
    private lateinit var b: Backend
    /**
     * Started with port 0, so the OS picks a free port, which is read back after start.
     */
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * The base URL ends with a slash, so raw requests build full paths by appending relative ones
     * such as auth/login.
     */
    private lateinit var url: String
    /**
     * AUTH-07 stops the server itself and sets this flag, so that cerrar does not stop the server
     * a second time.
     */
    private var detenido = false

    @BeforeTest
    fun arrancar() {
        // Set before the Koin modules are created, so anything that reads this property during
        // setup already sees it.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // segundaEmpresa = true gives the backend a second company, which AUTH-02, AUTH-03 and
        // AUTH-08 need. sembrar runs before the server starts, so it completes before any request
        // arrives.
        b = Backend(BackendConfig(port = 0, segundaEmpresa = true)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // resolvedConnectors suspends until the engine has bound, then gives the real port that
        // was chosen for port = 0.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        url = "http://127.0.0.1:$port/api/"
        // koinApplication creates a standalone container rather than the global context, so each
        // test's object graph is independent and is closed in cerrar.
        koin = koinApplication {
            // The session module gets a file inside carpeta, so anything it persists is discarded
            // along with the temporary directory.
            modules(networkModule(url), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")))
        }
    }

    /** Un cajero y el horario de servicio: franjas (inicio, fin) en horas desde ahora. */
    private fun cajeroConHorario(vararg franjas: Pair<Long, Long>) {
        // Adds user 900 with a single membership, in company 1, holding role CAJERO. AUTH-04 later
        // expects 900 as the usuarioEmpresaId of the access request.
        b.usuarios += UsuarioBackend(900, "caja@mitienda.local", "caja123", "Carla", "Caja",
            mutableMapOf(1L to MembresiaBackend(900, 1, listOf("CAJERO"))))
        // The time comes from the backend company's ahora() rather than the JVM clock and is
        // truncated to minutes. For example, 10:37:42 becomes 10:37, and a slot (2, 3) then spans
        // 12:37 to 13:37. LocalTime.plusHours wraps past midnight.
        val ahora = LocalDateTime.parse(b.empresa(1).ahora()).toLocalTime().truncatedTo(ChronoUnit.MINUTES)
        // Writes horario-servicio with restringido = true plus keys numbered from 1. For slots
        // (2,3),(-1,1) the keys are horarioInicio1, horarioFin1, horarioInicio2 and horarioFin2,
        // each a LocalTime string such as 12:37.
        b.empresa(1).guardarDocumento("horario-servicio", JsonObject(emptyMap()).con("restringido" to true, *franjas.withIndex().flatMap { (i, f) ->
            listOf("horarioInicio${i + 1}" to ahora.plusHours(f.first).toString(), "horarioFin${i + 1}" to ahora.plusHours(f.second).toString())
        }.toTypedArray()))
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        // Skipped when the test already stopped the server itself.
        if (!detenido) servidor.stop(100, 1000)
    }

    /**
     * A StateFlow replays its current value, so a condition that is already true returns
     * immediately. If no emitted state matches within 30 s, withTimeout throws
     * TimeoutCancellationException.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Logs in the seeded admin for the given company with remember = true, so each call adds a
     * remembered session. AUTH-03 relies on company 2 being the active session after entrar(1L)
     * and then entrar(2L).
     */
    private suspend fun entrar(empresaId: Long) = withTimeout(30_000) {
        val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
        koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, empresaId), remember = true)
    }

    /**
     * AUTH-01 reads uiState.value as soon as this returns, so the blank-password check must have
     * updated the state synchronously inside login().
     */
    private fun formulario(email: String, password: String): LoginViewModel = koin.koin.get<LoginViewModel>().apply {
        actualizarEmail(email)
        actualizarPassword(password)
        login()
    }

    /**
     * Waits until restoring has finished and the session reports authenticated; the logout tests
     * start from this state.
     */
    private suspend fun sesionAbierta(): AuthSessionViewModel =
        koin.koin.get<AuthSessionViewModel>().also { vm -> vm.uiState.cuando { !it.restaurando && it.autenticada } }

    @Test
    fun `AUTH-01 sin contrasena no se envia nada y se marca el campo`() {
        // A password made of two spaces is treated as missing.
        val estado = formulario("admin@mitienda.local", "  ").uiState.value

        assertEquals("Ingresa tu contraseña", estado.mensaje?.text)
        assertTrue(estado.passwordError && !estado.isSubmitting)
        // No sessions on the backend shows that no login request reached it.
        assertTrue(b.sesiones.isEmpty())
    }

    @Test
    fun `AUTH-02 con varias empresas el selector muestra ambas y se entra a la elegida`(): Unit = runBlocking {
        val vm = formulario("admin@mitienda.local", "admin123")
        // Also waits for isSubmitting to clear, so the company is not chosen while the first
        // request is still in flight.
        val selector = vm.uiState.cuando { it.empresasDisponibles.isNotEmpty() && !it.isSubmitting }
        assertEquals(listOf("Mi Tienda", "Mi Tienda Sucursal"), selector.empresasDisponibles.map { it.nombreComercial })

        vm.seleccionarEmpresa(2L)

        // Waits for either success or a message, so a failure shows up as a failed assertion
        // rather than as a timeout.
        assertTrue(vm.uiState.cuando { it.isLoginExitoso || it.mensaje != null }.isLoginExitoso)
        assertEquals(2L, koin.koin.get<AuthRepository>().sesion.value?.empresaId)
    }

    @Test
    fun `AUTH-03 tras cerrar la sesion activa se entra a la otra sesion guardada sin contrasena`(): Unit = runBlocking {
        entrar(1L)
        entrar(2L)
        // Closes only the active session, which belongs to company 2, leaving the company 1
        // session saved.
        koin.koin.get<AuthRepository>().cerrarSesionIndividual()

        val vm = koin.koin.get<LoginViewModel>()
        // With a saved session still present, a new login ViewModel shows the session selector.
        val estado = vm.uiState.cuando { it.selectorSesionesVisible }
        assertEquals(listOf(1L), estado.sesionesGuardadas.map { it.usuarioEmpresaId })
        vm.entrarASesionGuardada(1L)

        assertTrue(vm.uiState.cuando { it.isLoginExitoso || it.avisoSesiones != null || it.mensaje != null }.isLoginExitoso)
        assertEquals(1L, koin.koin.get<AuthRepository>().sesion.value?.empresaId)
    }

    @Test
    fun `AUTH-04 fuera de horario se avisa y se puede pedir acceso al administrador`(): Unit = runBlocking {
        // Both slots lie in the future (2–3 h and 4–5 h from now), so the cashier is outside the
        // schedule.
        cajeroConHorario(2L to 3L, 4L to 5L)
        val vm = formulario("caja@mitienda.local", "caja123")
        // When the out-of-hours state first appears, solicitudEnviada is false.
        assertEquals(false, vm.uiState.cuando { it.fueraDeHorario != null && !it.isSubmitting }.fueraDeHorario?.solicitudEnviada)

        vm.solicitarAccesoHorario()

        val estado = vm.uiState.cuando { it.fueraDeHorario?.solicitudEnviada == true && !it.isSubmitting }
        assertEquals(false, estado.isLoginExitoso)
        // The backend must hold exactly one access request, and it must come from usuarioEmpresaId
        // 900.
        assertEquals(listOf(900L), b.empresa(1).coleccion("horario-solicitudes").todos().map { it.long("usuarioEmpresaId") })
        vm.cerrarFueraDeHorario()
        // cerrarFueraDeHorario clears the state synchronously, so value is read without waiting.
        assertEquals(null, vm.uiState.value.fueraDeHorario)
    }

    @Test
    fun `AUTH-04 dentro de la segunda franja del horario el cajero entra`(): Unit = runBlocking {
        // Slot 1 is still in the future, while slot 2 runs from one hour ago to one hour ahead, so
        // only the second slot can let the cashier in.
        cajeroConHorario(2L to 3L, -1L to 1L)
        assertTrue(formulario("caja@mitienda.local", "caja123").uiState.cuando { it.isLoginExitoso || it.fueraDeHorario != null }.isLoginExitoso)
    }

    @Test
    fun `AUTH-05 recuperar la contrasena envia el correo y muestra el exito`(): Unit = runBlocking {
        val vm = koin.koin.get<ForgotPasswordViewModel>()
        // The surrounding spaces are deliberate: the assertion on estado.email expects them to be
        // trimmed.
        vm.onEmailChange(" admin@mitienda.local ")
        vm.enviar()

        val estado = vm.state.cuando { it.exito || it.errorMessage != null }
        assertTrue(estado.exito)
        assertEquals("admin@mitienda.local", estado.email)
    }

    @Test
    fun `AUTH-06 una sesion cerrada desde otro equipo vuelve al login con ese motivo`(): Unit = runBlocking {
        entrar(1L)
        val vm = sesionAbierta()
        // Desde otro equipo, el mismo usuario entra y cierra sus demás sesiones (Mi perfil › Sesiones activas).
        val otro = java.net.http.HttpClient.newHttpClient()
        // A raw JSON login for company 1 with deviceInfo null opens a second backend session for
        // the same user.
        val login = otro.send(HttpRequest.newBuilder(URI(url + "auth/login")).header("Content-Type", "application/json")
            .POST(BodyPublishers.ofString("""{"email":"admin@mitienda.local","password":"admin123","deviceInfo":null,"empresaId":1}""")).build(),
            BodyHandlers.ofString()).body()
        // If the response has no token, !! fails the test with a NullPointerException.
        val token = Json.parseToJsonElement(login).jsonObject["token"]!!.jsonPrimitive.content
        // Uses the other device's token to delete the user's sessions, ending the app's session on
        // the server.
        otro.send(HttpRequest.newBuilder(URI(url + "perfil/sesiones/todas")).header("Authorization", "Bearer $token").DELETE().build(), BodyHandlers.discarding())

        // Any call through the app's own HttpClient lets it find out that its session is gone.
        // runCatching discards this request's failure, because only the resulting session state is
        // asserted.
        runCatching { koin.koin.get<HttpClient>().get("empresa/lista-empresas") }

        val estado = vm.uiState.cuando { it.loginMessage != null }
        assertEquals(false, estado.autenticada)
        // motivoSesionFinalizada maps the code and message carried by loginMessage to the text
        // shown to the user.
        assertEquals("Se cerró tu sesión porque iniciaste sesión en otro dispositivo.",
            motivoSesionFinalizada(estado.loginMessage?.codigo, estado.loginMessage?.mensaje))
    }

    @Test
    fun `AUTH-08 cerrar todas las sesiones del equipo las cierra aqui y en el servidor`(): Unit = runBlocking {
        entrar(1L)
        entrar(2L)
        val vm = sesionAbierta()

        vm.cerrarTodasLasSesiones()

        vm.uiState.cuando { !it.cerrando && !it.autenticada }
        // Checks both sides: the local store holds no sessions, and no backend session is still
        // active.
        assertTrue(koin.koin.get<AuthRepository>().almacen.value?.sesiones.isNullOrEmpty())
        assertTrue(b.sesiones.values.none { it.activa })
    }

    @Test
    fun `APP-06 AUTH-07 sin servidor el cierre de sesion avisa que no se confirmo`(): Unit = runBlocking {
        entrar(1L)
        val vm = sesionAbierta()
        // UNDISPATCHED starts collecting messages before the server stops and before cerrarSesion
        // runs, so the warning cannot be emitted before anyone is listening.
        val aviso = async(start = CoroutineStart.UNDISPATCHED) { koin.koin.get<UiMessageBus>().messages.first() }
        // With the server stopped, the logout request cannot reach it.
        servidor.stop(100, 1000)
        detenido = true

        vm.cerrarSesion()

        vm.uiState.cuando { !it.cerrando && !it.autenticada }
        val mensaje = withTimeout(30_000) { aviso.await() }
        assertEquals("Cierre sin confirmar", mensaje.title)
        // The local session is removed even though the server never confirmed the logout.
        assertTrue(koin.koin.get<AuthRepository>().almacen.value?.sesiones.isNullOrEmpty())
    }
}
