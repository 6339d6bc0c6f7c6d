/*
 * Tests the account features against the in-process backend stub over HTTP: profile, password,
 * sessions and credential, notification inbox, team notes, plan, service hours, app lock, home,
 * pending invoices and the live general channel. Each test gets a freshly seeded `Backend` on a
 * free port and a Koin graph of the feature modules. That graph also binds `GeneralEnVivo` to
 * `GeneralStreamService` over the "http_sse" client. An admin login then completes once
 * permissions arrive. Tests change backend data directly, call repositories or view models, and
 * wait on StateFlows with `cuando`. Tests that start background work cancel the view model's scope
 * before teardown closes Koin and stops the server.
 */
package com.gartadex.TiendaAppSaaS.cuenta

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.feature.bloqueo_app.desktopBloqueoAppModule
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.di.bloqueoAppModule
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppViewModel
import com.gartadex.TiendaAppSaaS.feature.general_stream.data.GeneralStreamService
import com.gartadex.TiendaAppSaaS.feature.general_stream.domain.GeneralEnVivo
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioServicioViewModel
import com.gartadex.TiendaAppSaaS.feature.inicio.di.inicioModule
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response.MiFacturaResponse
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.FacturasPendientesViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.MembresiaBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.UsuarioBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import java.time.LocalDateTime
import kotlinx.coroutines.cancel
import org.junit.jupiter.api.Timeout
import org.koin.core.qualifier.named
import org.koin.dsl.module
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.avisos.di.avisoModule
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.DesbloqueoTerminalRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.di.credencialFisicaModule
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.request.OtorgarExtensionRequest
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.di.horarioServicioModule
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain.HorarioServicioRepository
import com.gartadex.TiendaAppSaaS.feature.mi_plan.di.miPlanModule
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiPlanRepository
import com.gartadex.TiendaAppSaaS.feature.notificaciones.di.notificacionesModule
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox.NotificacionInboxViewModel
import com.gartadex.TiendaAppSaaS.feature.perfil.di.perfilModule
import com.gartadex.TiendaAppSaaS.feature.perfil.domain.PerfilRepository
import com.gartadex.TiendaAppSaaS.feature.perfil.ui.PerfilViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.notificar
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
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Mi cuenta: perfil, notificaciones, notas, plan, horario, inicio y bloqueo, contra el backend de prueba. */
@Timeout(120)
class CuentaTest {
    /**
     * A fresh folder per test holds the session file and the app-lock files from
     * `desktopBloqueoAppModule`.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend
    /**
     * Resolved once after Koin is built. The setup and the cashier test wait on its flows.
     */
    private lateinit var sesion: SessionManager

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // A free port is chosen by the OS, and `wait = false` lets the setup continue. The real
        // port is then read from the first connector.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // The live channel is bound here because `GeneralStreamService` needs the "http_sse" named
        // client, which the canal-general test uses.
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), perfilModule, notificacionesModule,
                avisoModule, miPlanModule, horarioServicioModule, credencialFisicaModule, bloqueoAppModule, inicioModule,
                desktopBloqueoAppModule(carpeta), module { single<GeneralEnVivo> { GeneralStreamService(get(named("http_sse"))) } })
        }
        sesion = koin.koin.get()
        // Each test starts logged in as admin with permissions loaded, capped at 30 seconds.
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                sesion.permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // Koin is closed before the server stops, and the server gets a 100 ms grace period and a
        // 1000 ms timeout.
        koin.close()
        servidor.stop(100, 1000)
    }

    /** Espera el estado y que el ViewModel suelte su guardia de escritura (una a la vez, como en la app). */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S =
        withTimeout(30_000) { first(condicion).also { EscriturasEnCurso.cuenta.first { it == 0 } } }
    /**
     * This getter re-reads the first seeded company's id on each access.
     */
    private val empresaId get() = b.empresas.first().id
    /**
     * Taken from the first backend session, which is the admin's unless a test logs in again.
     */
    private val miUsuarioEmpresaId get() = b.sesiones.values.first().usuarioEmpresaId

    /** PERF-01: edita y guarda los datos personales; el perfil recargado los muestra. */
    @Test
    fun perfilDatosPersonales() = runBlocking {
        val vm = koin.koin.get<PerfilViewModel>()
        vm.cargarPerfil()
        // Waiting for the admin's email ensures the profile has loaded before editing starts.
        vm.uiState.cuando { it.form.email == "admin@mitienda.local" }
        vm.editarInformacion()
        vm.updateForm { it.copy(nombres = "Ana", apellidos = "Gómez", telefono = "5555-1234") }
        vm.guardarDatosPersonales()
        // Saving must have left edit mode and finished (`isSaving` false) with the new name in the
        // form.
        val s = vm.uiState.cuando { !it.editandoInformacion && it.form.nombres == "Ana" && !it.isSaving }
        assertEquals("5555-1234", s.form.telefono)
        // Fetching the profile through the repository proves the surname reached the backend, not
        // just the local form.
        assertEquals("Gómez", koin.koin.get<PerfilRepository>().obtenerPerfil().apellidos)
    }

    /** PERF-02: cambiar la contraseña pide la actual correcta. */
    @Test
    fun cambiarContrasena() = runBlocking {
        val repo = koin.koin.get<PerfilRepository>()
        // A wrong current password makes the call throw `BackendException`. The retry with the
        // right one must then succeed.
        assertFailsWith<BackendException> { repo.cambiarContrasena("mala", "nuevaClave9") }
        repo.cambiarContrasena("admin123", "nuevaClave9")
        // The backend's user record now holds the new password.
        assertEquals("nuevaClave9", b.usuarios.first { it.email == "admin@mitienda.local" }.password)
    }

    /** PERF-04/PERF-05: ve su sesión actual y cambia el código de su credencial. */
    @Test
    fun sesionesYCredencial() = runBlocking {
        val repo = koin.koin.get<PerfilRepository>()
        // Right after login there is exactly one active session, and it is the current one.
        assertTrue(repo.obtenerSesionesActivas().single().esActual)
        // At first the user has no credential. A credential for the user is then seeded straight
        // into the backend.
        assertFalse(repo.obtenerMiCredencial().tieneCredencial)
        b.empresa(empresaId).coleccion("credenciales-fisicas").crear(JsonObject(emptyMap())
            .con("usuarioEmpresaId" to miUsuarioEmpresaId, "codigoCorto" to "ABC123", "estado" to "ACTIVA"))
        // Mi perfil guarda el código nuevo y vuelve a mostrarlo.
        val vm = koin.koin.get<PerfilViewModel>()
        vm.abrirEditarCodigoCredencial()
        vm.updateCodigoCredencialEditando("xyz789")
        vm.guardarCodigoCredencial()
        // The code was typed in lower case, and the test expects it back in upper case.
        vm.uiState.cuando { it.miCredencialCodigo == "XYZ789" && !it.editandoCodigoCredencial }
        // LOCK-02: el código desbloquea la terminal; otro código no.
        val cred = koin.koin.get<CredencialFisicaRepository>()
        // The saved code unlocks the terminal as the same user. An unknown code is refused with
        // the "not found" reason.
        val ok = cred.desbloquearTerminal(DesbloqueoTerminalRequest("XYZ789"))
        assertTrue(ok.ok && ok.mismoUsuario == true)
        assertEquals("CREDENCIAL_NO_ENCONTRADA", cred.desbloquearTerminal(DesbloqueoTerminalRequest("ZZZ999")).razonRechazo)
    }

    /** NOT-01..NOT-03: ve sus notificaciones, marca una leída, borra otra y vacía la bandeja. */
    @Test
    fun `NOT-01 NOT-02 y NOT-03 bandeja de notificaciones`() = runBlocking<Unit> {
        // `n1` is kept for its id. The third notification goes to another user (id + 999), so the
        // inbox must list only two.
        val n1 = notificar(b, empresaId, miUsuarioEmpresaId, "Venta anulada")
        notificar(b, empresaId, miUsuarioEmpresaId, "Caja cerrada")
        notificar(b, empresaId, miUsuarioEmpresaId + 999, "De otro usuario")
        val vm = koin.koin.get<NotificacionInboxViewModel>()
        vm.cargarSiHaceFalta()
        val s = vm.uiState.cuando { it.notificaciones.size == 2 }
        assertEquals(2L, s.noLeidas)
        // Unread goes 2 → 1. Deleting `n1` leaves one item, marking all read brings unread to 0,
        // and emptying leaves nothing. Each wait also needs `isSubmitting` false, so calls never
        // overlap.
        vm.marcarLeida(n1["id"].toString().toLong())
        vm.uiState.cuando { it.noLeidas == 1L && !it.isSubmitting }
        vm.eliminar(n1["id"].toString().toLong())
        vm.uiState.cuando { it.notificaciones.size == 1 && !it.isSubmitting }
        vm.marcarTodasLeidas()
        vm.uiState.cuando { it.noLeidas == 0L && !it.isSubmitting }
        // The confirmation step is called before the history is emptied.
        vm.pedirConfirmarVaciar()
        vm.vaciarHistorial()
        vm.uiState.cuando { it.notificaciones.isEmpty() && it.noLeidas == 0L }
    }

    /** AVI-01/02/04/05: crea una tarea, la marca hecha y la elimina. */
    @Test
    fun `AVI-01 AVI-02 AVI-04 y AVI-05 notas del equipo`() = runBlocking<Unit> {
        val vm = koin.koin.get<AvisosViewModel>()
        vm.cargar()
        vm.abrirCrear()
        vm.updateTexto("Pedir cambio al banco")
        vm.updateEsTarea(true)
        vm.guardar()
        // The note created as a task is the only item once the editor has closed.
        val aviso = vm.uiState.cuando { it.avisos.size == 1 && !it.mostrarEditor }.avisos.single()
        assertTrue(aviso.esTarea)
        vm.abrirEditar(aviso)
        vm.updateTexto("Pedir cambio al banco (Q500)")
        vm.guardar()
        // Editing updates the same note's text rather than adding another.
        vm.uiState.cuando { it.avisos.singleOrNull()?.texto == "Pedir cambio al banco (Q500)" && !it.mostrarEditor }
        vm.marcarRealizado(aviso)
        // Once marked done, the task drops out of the list, but the backend still keeps it with
        // `realizado` set to true.
        vm.uiState.cuando { it.avisos.isEmpty() }
        assertEquals(true, b.empresa(empresaId).coleccion("avisos").obtener(aviso.id)?.booleano("realizado"))
        vm.pedirEliminar(aviso)
        // Deletion runs in two steps, a request and then a confirmation. The backend record is
        // then gone.
        vm.confirmarEliminar()
        vm.uiState.cuando { it.eliminando == null }
        assertEquals(null, b.empresa(empresaId).coleccion("avisos").obtener(aviso.id))
    }

    /** PLAN-01/PLAN-02: el plan es una prueba sin pagos, sin facturas. */
    @Test
    fun miPlanDePrueba() = runBlocking {
        val repo = koin.koin.get<MiPlanRepository>()
        val plan = repo.obtenerMiPlan()
        // The seeded company has one user in use, the admin.
        assertEquals(1L, plan.usuarios.usado)
        // The invoice listing returns no items because the plan is a trial.
        assertTrue(repo.listarFacturas(null, 0, 20).items.isEmpty())
    }

    /** HOR-02/HOR-03: pide más tiempo y el administrador se lo concede. */
    @Test
    fun extensionDeHorario() = runBlocking {
        val repo = koin.koin.get<HorarioServicioRepository>()
        // Access starts out allowed. Requesting an extension leaves one pending request.
        assertTrue(repo.obtenerEstado().accesoPermitido == true)
        val pedida = repo.solicitarExtension()
        assertTrue(pedida.solicitudPendiente == true)
        assertEquals(1, pedida.solicitudesPendientes?.size)
        repo.otorgarExtension("ext-1", OtorgarExtensionRequest(miUsuarioEmpresaId, 30))
        val estado = repo.obtenerEstado()
        // Granting the extension makes it active and clears the pending flag.
        assertTrue(estado.extensionActiva == true && estado.solicitudPendiente == false)
    }

    /** LOCK-01/LOCK-04/LOCK-03: sin credencial no bloquea; con ella sí, sigue bloqueada al reabrir y al salir queda libre. */
    @Test
    fun bloqueoDeLaApp() = runBlocking {
        val vm = koin.koin.get<BloqueoAppViewModel>()
        // With no credential, the lock attempt finishes without locking.
        vm.bloquear()
        assertFalse(vm.uiState.cuando { !it.preparandoBloqueo }.bloqueado)
        b.empresa(empresaId).coleccion("credenciales-fisicas").crear(JsonObject(emptyMap())
            .con("usuarioEmpresaId" to miUsuarioEmpresaId, "codigoCorto" to "ABC123", "estado" to "ACTIVA"))
        vm.bloquear()
        vm.uiState.cuando { it.bloqueado }
        // A second view model from Koin also reports locked, which shows the lock is persisted
        // rather than held only in `vm`.
        assertTrue(koin.koin.get<BloqueoAppViewModel>().uiState.value.bloqueado)
        vm.guardarDesbloqueado()
        koin.koin.get<AuthRepository>().logout()
        // After the unlocked state is saved and the user logs out, a fresh view model starts
        // unlocked and the session is inactive.
        assertFalse(koin.koin.get<BloqueoAppViewModel>().uiState.value.bloqueado)
        assertFalse(koin.koin.get<AuthRepository>().isSessionActive())
    }

    /** HOR-01: un cajero fuera del horario de servicio queda bloqueado. */
    @Test
    fun horarioFueraDeServicio() = runBlocking {
        // A second user is added with only the CAJERO role in company 1.
        b.usuarios += UsuarioBackend(2, "caja@mitienda.local", "caja1234", "Carla", "Caja", mutableMapOf(1L to MembresiaBackend(2, 1, listOf("CAJERO"))))
        val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
        // This login replaces the admin session. The test then waits until the session's roles
        // include CAJERO.
        koin.koin.get<AuthRepository>().login(LoginRequest("caja@mitienda.local", "caja1234", dispositivo, null), remember = true)
        withTimeout(30_000) { sesion.roles.first { "CAJERO" in it } }
        val e = b.empresa(empresaId)
        // The window starts two hours after the backend's current time, rounded down to the hour,
        // and lasts one hour. For 10:37 that is 12:00–13:00, and for 23:30 it wraps to
        // 01:00–02:00, so the current time is always outside it.
        val desde = LocalDateTime.parse(e.ahora()).toLocalTime().plusHours(2).withMinute(0)
        e.guardarDocumento("horario-servicio", JsonObject(emptyMap()).con("restringido" to true,
            "horarioInicio1" to desde.toString(), "horarioFin1" to desde.plusHours(1).toString()))
        val vm = koin.koin.get<HorarioServicioViewModel>()
        vm.iniciar()
        assertTrue(vm.uiState.cuando { it.bloqueado }.mensaje.isNotBlank())
        // Cancelling the scope stops whatever `iniciar` launched in it before teardown closes
        // Koin.
        vm.viewModelScope.cancel()
    }

    /** INI-01: el inicio saluda con el nombre de la sesión y conoce sus permisos. */
    @Test
    fun inicioSaludo() = runBlocking<Unit> {
        // El Inicio lee la sesión una vez al crearse, como en el programa tras el login.
        koin.koin.get<SessionManager>().userInfo.cuando { it != null }
        // The test waits for both the user info and the permissions before creating the view
        // model, because the view model reads the session only once when it is created.
        koin.koin.get<SessionManager>().permisos.cuando { it.isNotEmpty() }
        val vm = koin.koin.get<InicioViewModel>()
        assertEquals("Administrador", vm.uiState.value.nombre)
        assertTrue(AppPermission.REPORTES_PRODUCTOS_VER.key in vm.uiState.value.permisos)
        // Each refresh bumps `refreshTick`, so the first one gives 1.
        vm.refrescar()
        assertEquals(1, vm.uiState.value.refreshTick)
    }

    /** INI-04: una factura vencida muestra el aviso; descartarlo lo oculta. */
    @Test
    fun avisoDeFacturaPendiente() = runBlocking<Unit> {
        // One overdue invoice is seeded, so the notice must report a count of 1 with overdue
        // invoices present.
        b.empresa(empresaId).coleccion("facturas-saas").crear(aJson(MiFacturaResponse(numeroFormato = "F-1",
            montoTotal = Decimal("150"), estado = "VENCIDA", fechaVencimiento = "2024-01-31")))
        val vm = koin.koin.get<FacturasPendientesViewModel>()
        val aviso = vm.uiState.cuando { it.aviso != null }.aviso!!
        assertTrue(aviso.cantidad == 1L && aviso.hayVencidas)
        vm.descartar()
        // Dismissing hides the notice, but `hayPendientes` stays true because the invoice is still
        // unpaid.
        vm.uiState.cuando { it.aviso == null && it.hayPendientes }
    }

    /** NOT-04: el sondeo trae el contador de no leídas. */
    @Test
    fun sondeoDeNotificaciones() = runBlocking {
        // The view model is built directly with a 100 ms polling interval, so the poll happens
        // well within the wait.
        val vm = NotificacionInboxViewModel(koin.koin.get(), intervaloSondeoMs = 100)
        vm.iniciarSondeo()
        // The notification is created after polling starts, so only a poll can bring the unread
        // count to 1.
        notificar(b, empresaId, miUsuarioEmpresaId, "Nueva venta")
        vm.uiState.cuando { it.noLeidas == 1L }
        vm.viewModelScope.cancel()
    }

    /** SYNC-06 (y HOR-03): el canal general en vivo avisa al administrador de una solicitud de tiempo. */
    @Test
    fun canalGeneralEnVivo() = runBlocking {
        val vm = koin.koin.get<HorarioServicioViewModel>()
        // The test records the subscriber count and waits for it to grow after `iniciar`. This
        // ensures the live channel is listening before the request is sent.
        val antes = b.eventos.subscriptionCount.value
        vm.iniciar()
        withTimeout(30_000) { b.eventos.subscriptionCount.first { it > antes } }
        koin.koin.get<HorarioServicioRepository>().solicitarExtension()
        // The admin's own extension request comes back through the channel as a notice naming the
        // requester, with user id 1.
        assertEquals(1L, vm.uiState.cuando { it.avisoSolicitudAdmin == "Administrador Principal pide más tiempo" }.avisoSolicitudUsuarioId)
        vm.aprobarExtension()
        // Approving the extension clears the notice.
        vm.uiState.cuando { it.avisoSolicitudAdmin == null }
        vm.viewModelScope.cancel()
    }
}
