/*
 * Integration tests for user notification preferences, sessions, the physical credential
 * lifecycle, and the company logo and brand colour, run against an in-process Ktor backend. Before
 * each test, arrancar seeds the Backend, serves it on a free local port, and builds a separate
 * Koin graph with the role, user, credential, company and notification modules. It then logs in
 * through entrar. quieto waits on the global EscriturasEnCurso counter rather than on a single
 * view model. Because of that, the steps in the credential and session tests are separated by it
 * so that each write finishes before the next action.
 */
package com.gartadex.TiendaAppSaaS.administracion

import com.gartadex.TiendaAppSaaS.core.designsystem.TemaEmpresa
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.di.desktopCredencialModule
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.di.credencialFisicaModule
import com.gartadex.TiendaAppSaaS.feature.empresa.di.empresaModule
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaDetalle
import com.gartadex.TiendaAppSaaS.feature.empresa.model.LogoRatio
import com.gartadex.TiendaAppSaaS.feature.empresa.ui.EmpresaViewModel
import com.gartadex.TiendaAppSaaS.feature.notificaciones.di.notificacionesModule
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario.CeldaNivel
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario.UsuarioNotificacionesViewModel
import com.gartadex.TiendaAppSaaS.feature.roles.di.rolesModule
import com.gartadex.TiendaAppSaaS.feature.usuarios.di.usuarioModule
import com.gartadex.TiendaAppSaaS.feature.usuarios.ui.UsuariosViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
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
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Sesiones y credencial física de un usuario, imagen y color de la empresa contra el backend de prueba. */
@Timeout(120)
class UsuariosEmpresaJobsTest {
    /**
     * JUnit's temporary directory holds the session file and is also the folder given to
     * desktopCredencialModule.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Seeding runs before the server starts; port 0 leaves the port choice to the operating
        // system.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }
        servidor.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), rolesModule, usuarioModule, credencialFisicaModule,
                desktopCredencialModule(carpeta), empresaModule, notificacionesModule)
        }
        // Logs in before any test body runs.
        runBlocking { entrar() }
    }

    private suspend fun entrar() {
        val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
        // Uses the seeded administrator; remember = true is passed with the device info read just
        // above.
        koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
        // Login only starts the session; this waits up to 30 s for non-empty permissions.
        withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        // Stops the server with a 100 ms grace period and a 1000 ms hard limit.
        servidor.stop(100, 1000)
    }

    /**
     * Returns at once if the StateFlow's current value already matches; otherwise it waits for a
     * matching value and throws after 30 s.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    private suspend fun quieto() {
        // Waits until the global count of writes in progress reaches zero, then pauses a further
        // 200 ms.
        EscriturasEnCurso.cuenta.cuando { it == 0 }
        delay(200)
    }

    @Test
    fun `USR-04 elige que notificaciones recibe el usuario y la matriz guardada vuelve al abrirla`() = runBlocking<Unit> {
        val vm = koin.koin.get<UsuarioNotificacionesViewModel>()
        vm.inicializar(1, "Administrador Principal", listOf("ADMIN"))
        // A user with no saved preferences starts with every row OFF.
        assertTrue(vm.uiState.cuando { it.cargado }.filas.all { it.nivel == CeldaNivel.OFF })
        // Traced by the expected results: VENTA goes to AVISO, aplicarATodasVisibles(false) turns
        // the visible rows back OFF, one more click leaves VENTA at AVISO, and two clicks take
        // COMPRA from OFF to COMPLETO.
        vm.onCeldaClick("VENTA")
        vm.aplicarATodasVisibles(false)
        vm.onCeldaClick("VENTA")
        vm.onCeldaClick("COMPRA")
        vm.onCeldaClick("COMPRA")
        vm.guardarCambios()
        // Waits until saving has ended and no unsaved change remains.
        vm.uiState.cuando { !it.isSubmitting && !it.hayCambios }
        val otra = koin.koin.get<UsuarioNotificacionesViewModel>()
        otra.inicializar(1, "Administrador Principal", listOf("ADMIN"))
        // A second view model loads the matrix from the backend; the row that was never touched,
        // GASTO, stays OFF.
        val filas = otra.uiState.cuando { it.cargado }.filas.associate { it.categoria.codigo to it.nivel }
        assertEquals(CeldaNivel.AVISO, filas["VENTA"])
        assertEquals(CeldaNivel.COMPLETO, filas["COMPRA"])
        assertEquals(CeldaNivel.OFF, filas["GASTO"])
    }

    /** El administrador seleccionado en la lista de usuarios. */
    private suspend fun admin(): UsuariosViewModel = koin.koin.get<UsuariosViewModel>().also { vm ->
        vm.cargarSiEsNecesario()
        // single() requires exactly one user in the list; that user's usuarioEmpresaId is
        // selected.
        vm.seleccionar(vm.uiState.cuando { it.items.isNotEmpty() }.items.single().usuarioEmpresaId)
    }

    @Test
    fun `USR-05 ve las sesiones del usuario y cierra una`() = runBlocking<Unit> {
        // Una segunda sesión del administrador, abierta en otro equipo.
        b.sesiones.values.single().copy(sessionId = "otra", refreshToken = "r2", deviceUuid = "otro-equipo").also { b.sesiones[it.sessionId] = it }
        val vm = admin()
        // The original session comes from entrar and the copy was added under the key "otra".
        quieto()
        vm.abrirSesiones()
        val activas = vm.uiState.cuando { it.sesionesCargadas && !it.isLoadingSesiones }.sesionesActivas
        // Both sessions are active: the one from login and the copy.
        assertEquals(2, activas.size)
        // The copy is the only session that is not the current one; its sessionUuid is also its
        // key in b.sesiones.
        val otra = activas.single { !it.esActual }.sessionUuid
        vm.abrirCerrarSesion(otra)
        vm.confirmarCerrarSesion()
        val s = vm.uiState.cuando { it.cerrarSesion == null && it.sesionesActivas.size == 1 && !it.isLoadingSesiones }
        assertTrue(s.sesionesActivas.single().esActual)
        // Closing the session must mark it inactive in the Backend rather than remove it, since
        // getValue still finds it.
        assertEquals(false, b.sesiones.getValue(otra).activa)
    }

    @Test
    fun `USR-07 USR-08 emite, reemplaza, cambia el codigo, suspende, reactiva y elimina la credencial`() = runBlocking<Unit> {
        val vm = admin()
        vm.uiState.cuando { it.credencialCargada }
        vm.generarCredencial()
        // Generating a credential also opens the designer, so both the credential and disenador
        // are awaited.
        val primera = vm.uiState.cuando { it.credencialActiva != null && it.disenador != null }.credencialActiva!!
        assertEquals("ACTIVA", primera.estado)
        vm.cerrarDisenador()
        quieto()
        vm.generarCredencial()
        // Generating while a credential is active asks for confirmation, and the flag is already
        // set when generarCredencial returns.
        assertTrue(vm.uiState.value.confirmarReemplazoCredencial)
        vm.confirmarReemplazoCredencial()
        // The replacement is identified by a new id; the old credential must be stored as
        // REVOCADA.
        val nueva = vm.uiState.cuando { it.credencialActiva != null && it.credencialActiva!!.id != primera.id && !it.isGenerandoCredencial }.credencialActiva!!
        assertEquals("REVOCADA", b.empresa(1).coleccion("credenciales-fisicas").obtener(primera.id)!!["estado"].toString().trim('"'))
        quieto()

        vm.abrirEditarCodigo()
        vm.updateCodigo("ab1")
        vm.guardarCodigo()
        // "ab1" has 3 characters, below the 6–15 range, so the error is set without waiting.
        assertEquals("El código debe tener entre 6 y 15 caracteres (letras y números).", vm.uiState.value.editarCodigo!!.error)
        vm.updateCodigo("caja-2024x")
        vm.guardarCodigo()
        // "caja-2024x" is expected to be saved upper-cased and without the hyphen, as "CAJA2024X",
        // which is 9 characters.
        assertEquals("CAJA2024X", vm.uiState.cuando { it.editarCodigo == null && it.credencialActiva?.codigoCorto == "CAJA2024X" }.credencialActiva!!.codigoCorto)
        quieto()

        vm.abrirEstadoCredencial("SUSPENDIDA")
        vm.confirmarEstadoCredencial()
        // Suspending requires a reason; confirming without one only sets motivoError.
        assertEquals("El motivo es obligatorio", vm.uiState.value.estadoCredencial!!.motivoError)
        vm.updateMotivoCredencial("Extraviada")
        vm.confirmarEstadoCredencial()
        vm.uiState.cuando { it.estadoCredencial == null && it.credencialActiva?.estado == "SUSPENDIDA" }
        quieto()
        vm.reactivarCredencial()
        // Reactivating keeps the same credential id.
        assertEquals(nueva.id, vm.uiState.cuando { it.credencialActiva?.estado == "ACTIVA" && !it.isSubmittingCredencial }.credencialActiva!!.id)
        quieto()
        vm.abrirEliminarCredencial()
        vm.confirmarEliminarCredencial()
        // After deletion the credential is loaded again and none is active.
        vm.uiState.cuando { it.credencialCargada && it.credencialActiva == null && !it.isSubmittingCredencial }
    }

    @Test
    fun `EMPR-04 sube el logo encuadrado con su proporcion`() = runBlocking<Unit> {
        val vm = koin.koin.get<EmpresaViewModel>()
        vm.cargarSiEsNecesario()
        vm.uiState.cuando { it.perfil != null && !it.isLoading }
        vm.abrir(EmpresaDetalle.LOGO)
        // A 40×20 PNG built in memory, so no image file is needed.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        vm.proponerImagen(png)
        // Proposing an image before a ratio is chosen is expected to leave nothing to crop.
        assertNull(vm.uiState.value.imagenPorEncuadrar)
        vm.elegirLogoRatio(LogoRatio.RECTANGULAR)
        vm.proponerImagen(png)
        // A crop with a default Encuadre; the wait ends on either a ready image or an error, and
        // the error must be null.
        vm.encuadrar(null, 0, Encuadre())
        val s = vm.uiState.cuando { it.imagenLista != null || it.errorImagen != null }
        assertNull(s.errorImagen)
        vm.subirImagen()
        // The upload ends with the panel back on INFO and a logo URL set in the profile.
        val perfil = vm.uiState.cuando { it.detalle == EmpresaDetalle.INFO && it.perfil?.urlLogo != null }.perfil!!
        assertNotNull(perfil.urlLogo)
    }

    @Test
    fun `EMPR-05 previsualiza el color de marca y lo restablece`() = runBlocking<Unit> {
        val vm = koin.koin.get<EmpresaViewModel>()
        vm.cargarSiEsNecesario()
        val original = vm.uiState.cuando { it.perfil != null && !it.isLoading }.perfil!!.colorSeed
        vm.abrir(EmpresaDetalle.EDITAR)
        vm.updateForm { it.copy(colorSeed = "#43a047") }
        vm.previsualizarColor()
        // The preview writes the global TemaEmpresa colour, upper-cased from "#43a047".
        assertEquals(TemaEmpresa.Aplicado("#43A047"), TemaEmpresa.color.value)
        assertTrue(vm.uiState.value.temaEnPreview)
        vm.restablecerColor()
        // Resetting clears the global preview and puts the profile's original colour back into the
        // form.
        assertNull(TemaEmpresa.color.value)
        assertEquals(original, vm.uiState.value.form.colorSeed)
    }
}
