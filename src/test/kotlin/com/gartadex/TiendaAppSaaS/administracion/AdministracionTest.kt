/*
 * Integration tests that start the stub backend in-process on a free port and wire the real Koin
 * modules against it. They log in as an admin, then drive the employee, user and permission view
 * models, checking both their UI state and what the backend stored. Each test gets its own server,
 * Koin application and temporary folder. arrancar must complete the login and wait for permissions
 * and roles before a test body runs, and cerrar closes Koin and then stops the server.
 */
package com.gartadex.TiendaAppSaaS.administracion

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.empleados.di.empleadoModule
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EmpleadoPanelMode
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoContrato
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoEmpleado
import com.gartadex.TiendaAppSaaS.feature.empleados.ui.EmpleadosViewModel
import com.gartadex.TiendaAppSaaS.feature.roles.di.rolesModule
import com.gartadex.TiendaAppSaaS.feature.roles.ui.GestionPermisosViewModel
import com.gartadex.TiendaAppSaaS.feature.usuarios.di.usuarioModule
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.ui.UsuariosViewModel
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
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Empleados, usuarios y permisos contra el backend de prueba. */
@Timeout(120)
class AdministracionTest {
    /**
     * JUnit injects a new temporary folder for each test, so the saved session file is never
     * shared between tests.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * In-memory backend state, read directly by assertions to check what the server stored.
     */
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        // Set before the Koin modules are created below, so any reader of this property during
        // setup sees the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // The backend is seeded before the server starts handling requests.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }
        // wait = false returns right away, so setup can continue on this thread instead of
        // blocking.
        servidor.start(wait = false)
        // Port 0 lets the system pick a free port; the actual one is read from the first resolved
        // connector.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            // The client base URL uses that port, and the session is persisted to a file inside
            // the temporary folder.
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), rolesModule, empleadoModule, usuarioModule)
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            // Login fills the session asynchronously, so setup waits up to 30 s for non-empty
            // permissions before any test uses a view model.
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
            // Los permisos de pantalla (puedeVer) leen también los roles de la sesión.
            withTimeout(30_000) { koin.koin.get<SessionManager>().roles.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        // The server gets a 100 ms grace period and is forced down after at most 1000 ms.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Suspends until the state meets condicion and returns that state, failing after 30 s; a
     * StateFlow replays its current value, so an already-matching state returns at once.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /** Crea un empleado por el formulario y espera su detalle. */
    private suspend fun crearEmpleado(vm: EmpleadosViewModel, nombres: String): Long {
        // Waits for the initial load to finish before the create panel is opened.
        vm.uiState.cuando { !it.isLoading }
        vm.abrirCrear()
        vm.updateForm {
            it.copy(nombres = nombres, apellidos = "López", fechaIngreso = "2025-01-02", email = "${nombres.lowercase()}@correo.test",
                tipoEmpleado = TipoEmpleado.entries.first(), tipoContrato = TipoContrato.entries.first())
        }
        vm.intentarGuardar()
        // The id is taken only once the detail panel shows an employee with this name, which marks
        // the save as done.
        return vm.uiState.cuando { it.panelMode == EmpleadoPanelMode.DETALLE && it.detalle?.nombres == nombres }.detalle!!.id
    }

    @Test
    fun `EMPL-01 EMPL-02 EMPL-03 crea, lista y da de baja con motivo`() = runBlocking<Unit> {
        val vm = koin.koin.get<EmpleadosViewModel>()
        vm.cargarSiEsNecesario()
        val id = crearEmpleado(vm, "Ana")
        // Exactly one item is expected, with nombreCompleto Ana López, so the list holds only the
        // new employee.
        assertEquals(listOf("Ana López"), vm.uiState.cuando { it.cargado && it.items.isNotEmpty() }.items.map { it.nombreCompleto })
        // A short pause lets in-flight state updates land before the next action.
        delay(200)
        vm.abrirCambioEstado(EstadoEmpleado.DADO_DE_BAJA)
        // Confirming a dismissal without a motivo must leave the status unchanged and set a
        // validation message.
        vm.confirmarCambioEstado()
        assertEquals("El motivo es obligatorio", vm.uiState.value.cambioEstado?.motivoError)
        vm.updateMotivo("Renuncia")
        vm.confirmarCambioEstado()
        assertEquals("DADO_DE_BAJA", vm.uiState.cuando { it.detalle?.estado == "DADO_DE_BAJA" }.detalle!!.estado)
        // After the status change, the detail panel still shows the same employee.
        assertEquals(id, vm.uiState.value.detalle!!.id)
    }

    @Test
    fun `EMPL-02 la edición que llega después de abrir un alta no llena el formulario nuevo`() = runBlocking<Unit> {
        val vm = koin.koin.get<EmpleadosViewModel>()
        vm.cargarSiEsNecesario()
        val id = crearEmpleado(vm, "Ana")
        delay(200)
        // Abrir el alta antes de que llegue el empleado a editar.
        vm.abrirEditar(id)
        vm.abrirCrear()
        // Waits for the edit load to end, plus a pause, giving a late result time to overwrite the
        // form if it were going to.
        vm.uiState.cuando { !it.isLoadingEdicion }
        delay(200)
        val s = vm.uiState.value
        assertEquals(EmpleadoPanelMode.CREAR, s.panelMode)
        assertNull(s.empleadoEnEdicion)
        assertEquals("", s.form.nombres)
    }

    @Test
    fun `EMPL-04 USR-01 da acceso con rol, muestra la contraseña temporal y el usuario aparece en la lista`() = runBlocking<Unit> {
        val vm = koin.koin.get<EmpleadosViewModel>()
        vm.cargarSiEsNecesario()
        val id = crearEmpleado(vm, "Luis")
        delay(200)
        vm.abrirDarAcceso(id)
        // The CAJERO role must be among the available roles; first throws if it is missing.
        val rol = vm.uiState.cuando { it.rolesDisponibles.isNotEmpty() }.rolesDisponibles.first { it.codigo == "CAJERO" }
        vm.updateAccesoForm { it.copy(username = "luis", rolIds = setOf(rol.id)) }
        vm.intentarDarAcceso()
        assertNotNull(vm.uiState.cuando { it.passwordTemporal != null }.passwordTemporal)

        val usuarios = koin.koin.get<UsuariosViewModel>()
        usuarios.cargarSiEsNecesario()
        // Waits for the list to reach two users, then picks luis by username.
        val luis = usuarios.uiState.cuando { it.cargado && it.items.size == 2 }.items.first { it.username == "luis" }
        assertEquals(listOf("CAJERO"), luis.roles)
        assertEquals("EMPLEADO", luis.tipoRegistro)
    }

    @Test
    fun `USR-02 USR-06 invita, abre el perfil y resetea la contraseña`() = runBlocking<Unit> {
        val vm = koin.koin.get<UsuariosViewModel>()
        vm.cargarSiEsNecesario()
        // Either flag is enough, since items may appear before cargado becomes true.
        vm.uiState.cuando { it.cargado || it.items.isNotEmpty() }
        vm.abrirInvitar()
        val rol = vm.uiState.cuando { it.rolesDisponibles.isNotEmpty() }.rolesDisponibles.first()
        vm.updateInvitarForm { it.copy(email = "lucia@correo.test", nombres = "Lucía", apellidos = "Pérez", rolIds = setOf(rol.id)) }
        vm.invitarUsuario()
        val resultado = vm.uiState.cuando { it.inviteResult != null }.inviteResult!!
        assertEquals(true, resultado.usuarioNuevo)
        vm.cerrarInviteResult()
        // The invited user must end up selected, because the reset below acts on the selected
        // user.
        vm.uiState.cuando { it.selectedItem?.email == "lucia@correo.test" }
        delay(200)
        vm.abrirResetPassword()
        vm.confirmarResetPassword()
        val estado = vm.uiState.cuando { it.passwordTemporal != null || it.resetError != null }
        // Fails with resetError as the message when no temporary password came back; otherwise it
        // returns that password.
        val nueva = assertNotNull(estado.passwordTemporal, estado.resetError)
        // The backend must store exactly the password shown in the UI.
        assertEquals(nueva, b.usuarios.first { it.email == "lucia@correo.test" }.password)
    }

    @Test
    fun `USR-03 cambia roles y permisos extra del usuario, que los tiene al volver a entrar`() = runBlocking<Unit> {
        val repo = koin.koin.get<UsuarioRepository>()
        val vmUsuarios = koin.koin.get<UsuariosViewModel>()
        vmUsuarios.cargarSiEsNecesario()
        vmUsuarios.uiState.cuando { it.cargado || it.items.isNotEmpty() }
        vmUsuarios.abrirInvitar()
        val roles = vmUsuarios.uiState.cuando { it.rolesDisponibles.isNotEmpty() }.rolesDisponibles
        vmUsuarios.updateInvitarForm { it.copy(email = "pedro@correo.test", nombres = "Pedro", apellidos = "Gil", rolIds = setOf(roles.first { r -> r.codigo == "VENDEDOR" }.id)) }
        vmUsuarios.invitarUsuario()
        val invitado = vmUsuarios.uiState.cuando { it.inviteResult != null }.inviteResult!!
        // This id keys the permission view model below and the later permission lookup.
        val ue = invitado.usuarioEmpresaId!!

        val vm = koin.koin.get<GestionPermisosViewModel>()
        vm.inicializar(ue, "Pedro Gil", listOf("VENDEDOR"))
        vm.uiState.cuando { it.cargado && !it.isCargando }
        delay(200)
        // Adds CAJERO, grants GASTOS_VER as an extra and toggles VENTAS_ANULAR, which the
        // assertions below expect to end up revoked.
        vm.toggleRol(roles.first { it.codigo == "CAJERO" }.id)
        vm.togglePermiso("GASTOS_VER")
        vm.togglePermiso("VENTAS_ANULAR")
        vm.guardar()
        // Waits for the first guardado emission, so the backend checks run only after the save.
        withTimeout(30_000) { vm.guardado.first() }
        // Reads the roles of the membership keyed 1; the added role follows the existing one.
        assertEquals(listOf("VENDEDOR", "CAJERO"), b.usuarios.first { it.email == "pedro@correo.test" }.membresias.getValue(1).roles)
        // Only GASTOS_VER is listed as an extra; the revoked permission does not appear there.
        assertEquals(listOf("GASTOS_VER"), repo.obtenerPermisos(ue).permisosExtra)

        // Pedro entra con su contraseña temporal: Mi caja y Facturación por sus roles, el extra sí y el revocado no.
        val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
        // Logs in with the invite's temporary password, switching the shared session to Pedro.
        koin.koin.get<AuthRepository>().login(LoginRequest("pedro@correo.test", invitado.passwordTemporal!!, dispositivo, null), remember = true)
        // Waits until the granted extra appears in the session's permissions.
        val permisos = withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { "GASTOS_VER" in it } }
        // Permissions from the roles arrive together with the extra, while the revoked permission
        // and administration access stay absent.
        assertTrue(permisos.containsAll(listOf("CAJA_ABRIR", "PANTALLA_FACTURACION", "VENTAS_CREAR")))
        assertFalse("VENTAS_ANULAR" in permisos || "PANTALLA_ADMINISTRACION" in permisos)
    }
}
