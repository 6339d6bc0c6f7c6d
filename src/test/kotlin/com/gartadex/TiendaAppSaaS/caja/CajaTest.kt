/*
 * Tests payment stations and cash shifts through the app's view models and repositories against
 * the stub backend on a loopback port. Koin runs as an isolated application, not the global
 * context, and a dynamic proxy stands in for the money-source repository. The helpers chain in
 * order: crearEstacion registers a FIJO station bound to this device, and entrar logs in again so
 * the backend grants POS mode. abrirTurno then opens a shift counted as 200.00, the starting point
 * for every shift test. All waits go through cuando, which bounds each state wait to 30 seconds
 * and reports the last state on failure.
 */
package com.gartadex.TiendaAppSaaS.caja

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.session.AuthPreferences
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.CerrarCajaAdminRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.di.aperturaCajaModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.MiCajaPantalla
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.PasoCierre
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.di.cajasFisicasModule
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui.CajasFisicasViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.request.ConfigurarPermisoRequest
import com.gartadex.TiendaAppSaaS.feature.notificaciones.di.notificacionesModule
import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.NotificacionMatrizRepository
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox.NotificacionInboxViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.saldoFuente
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.lang.reflect.Proxy
import java.math.BigDecimal
import java.nio.file.Path
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.desktop.navigation.DeepLinkResolver
import com.gartadex.TiendaAppSaaS.desktop.navigation.PendingDeepLink
import com.gartadex.TiendaAppSaaS.desktop.navigation.seleccionarCajaFisica
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Estaciones de cobro y turnos de caja (abrir, pausar, cerrar, revisar) contra el backend de prueba. */
class CajaTest {
    /**
     * A fresh folder per test holds the session properties file, so a remembered login does not
     * carry over between tests.
     */
    @TempDir
    lateinit var carpeta: Path
    /**
     * Created in arrancar and released in cerrar, so each test gets its own server and container.
     */
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * The same backend is served over HTTP and read or written directly by the tests to seed
     * records and check results.
     */
    private lateinit var b: Backend

    /** Fuentes de dinero (otra parte): sin fuentes dadas de alta. */
    private val sinFuentes = Proxy.newProxyInstance(FuenteDineroRepository::class.java.classLoader, arrayOf(FuenteDineroRepository::class.java)) { _, m, _ ->
        if (m.name.startsWith("listar")) emptyList<Any>() else error("no usado: ${m.name}")
    } as FuenteDineroRepository

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // sembrar seeds company data, including the admin account that entrar logs in with.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // resolvedConnectors suspends until the socket is bound, giving the port the OS chose for
        // port 0.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // koinApplication builds a container that is not registered globally, so it is closed
        // directly in cerrar and all lookups go through koin.koin.
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), module { single { sinFuentes } },
                aperturaCajaModule, cajasFisicasModule, notificacionesModule)
        }
        // The first login happens before any station exists, so the session starts without POS
        // mode.
        runBlocking { entrar() }
    }

    /** Inicia sesión desde este equipo; con una caja FIJO ligada a él, el backend da el modo POS. */
    private suspend fun entrar() = withTimeout(30_000) {
        // The device info sent with the login is what the backend matches against a station's
        // dispositivoUuid.
        val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
        koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
        // The session is treated as ready once a non-empty permission set is emitted.
        koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
    }

    @AfterTest
    fun cerrar() {
        // Closes only this isolated container, with no global context to stop.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * A StateFlow replays its current value, so a condition that already holds returns at once. On
     * timeout the result is null, and the error shows the last state to help diagnose the stall.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S =
        withTimeoutOrNull(30_000) { first(condicion) } ?: error("Estado no alcanzado: $value")

    /** EST-02/EST-03: alta de una estación fija ligada a este equipo, desde el formulario. */
    private suspend fun crearEstacion(nombre: String = "Caja 1"): Long {
        val vm = koin.koin.get<CajasFisicasViewModel>()
        // The list must be loaded before the create form opens, and the wait below ensures the new
        // item is detected against a complete list.
        vm.cargarSiEsNecesario()
        vm.uiState.cuando { it.cargado }
        vm.abrirCrear()
        vm.updateForm { it.copy(codigo = "C-$nombre", nombre = nombre, modoDispositivo = "FIJO") }
        // Filling this device's UUID is asynchronous. Saving before the UUID field is non-blank
        // would store a FIJO station bound to no device.
        vm.pedirUsarEsteEquipo()
        vm.uiState.cuando { it.form.dispositivoUuid.isNotBlank() }
        vm.guardar()
        // After saving, the helper waits for the reloaded list to contain the name and returns
        // that item's id.
        return vm.uiState.cuando { s -> s.items.any { it.nombre == nombre } }.items.first { it.nombre == nombre }.id
    }

    /** CAJ-01/CAJ-02: en la estación fija de este equipo (modo POS al volver a entrar), abre turno contando Q100 x 2. */
    private suspend fun abrirTurno(): AperturaCajaViewModel {
        crearEstacion()
        // Logging in again after the station exists is what switches the session to POS mode, and
        // the wait below confirms it.
        entrar()
        koin.koin.get<AuthPreferences>().state.cuando { it.deviceMode == "POS" }
        val vm = koin.koin.get<AperturaCajaViewModel>()
        vm.setCajaPrincipalDisponible(true) // lo que hace la pantalla cuando el escritorio le da su Caja principal
        vm.cargarSiEsNecesario()
        // single() also asserts that exactly one station is listed.
        val caja = vm.uiState.cuando { it.cajas.isNotEmpty() }.cajas.single()
        assertEquals("SIN_TURNO", caja.estadoOperativo)
        assertTrue(caja.esDispositivoAsignado)
        vm.iniciarAbrir(caja)
        vm.uiState.cuando { it.preparacion != null }
        // Two units of denomination 10_000 make the 200.00 opening amount asserted in CAJ-01.
        vm.actualizarConteoApertura(10_000, 2)
        vm.usarConteoApertura()
        vm.intentarAbrirCaja()
        // Waits for both the active shift and the end of submission, so callers read a settled
        // state.
        vm.uiState.cuando { it.aperturaActiva != null && !it.isSubmitting }
        return vm
    }

    @Test
    fun `EST-01 a EST-03 crea una estacion fija para este equipo y aparece en el listado`() = runBlocking<Unit> {
        val id = crearEstacion()
        val caja = b.empresa(1).coleccion("cajas-fisicas").requerir(id)
        // JSON string values print with quotes, so they are trimmed before being compared.
        assertEquals("FIJO", caja["modoDispositivo"]?.toString()?.trim('"'))
        assertEquals(koin.koin.get<DeviceInfoProvider>().getDeviceInfo()?.uuid, caja["dispositivoUuid"]?.toString()?.trim('"'))
    }

    @Test
    fun `CAJ-01 CAJ-02 y CAJ-04 abre turno con conteo, lo pausa y lo reanuda`() = runBlocking<Unit> {
        val vm = abrirTurno()
        val turno = vm.uiState.value.aperturaActiva!!
        // The 200.00 comes from the opening count. numeroTurno is 1 because this is the station's
        // first shift.
        assertEquals("200.00", turno.montoInicialDeclarado.toFixed(2))
        assertEquals(1L, turno.numeroTurno)
        assertEquals(MiCajaPantalla.CAJA_PRINCIPAL, vm.uiState.value.pantalla)

        vm.pausarCaja()
        // The pause counts as applied if either the active shift or the station listing shows
        // PAUSADA.
        vm.uiState.cuando { it.aperturaActiva?.estadoApertura == "PAUSADA" || it.cajas.any { c -> c.estadoOperativo == "PAUSADA" } }
        vm.reanudarCaja()
        vm.uiState.cuando { it.cajas.any { c -> c.estadoOperativo == "EN_OPERACION" } }
    }

    @Test
    fun `CAJ-05 cierra el turno con el esperado de las ventas en efectivo y la diferencia queda por revisar`() = runBlocking<Unit> {
        val vm = abrirTurno()
        val turno = vm.uiState.value.aperturaActiva!!
        // Una venta cobrada en efectivo en este turno (Q50).
        b.empresa(1).coleccion("ventas").crear(JsonObject(emptyMap()).con(
            "aperturaCajaId" to turno.id, "estadoVenta" to "CONFIRMADA", "total" to BigDecimal("50.00"),
            "pago" to mapOf("abonos" to listOf(mapOf("tipoPago" to "EFECTIVO", "monto" to BigDecimal("50.00")))),
        ))
        assertTrue(vm.iniciarCerrar(admin = false))
        // The expected closing amount is 200.00 opening plus 50.00 cash sale, which gives 250.00.
        assertEquals("250.00", vm.uiState.cuando { it.resumenCierre != null }.resumenCierre!!.montoCierreCalculado.toFixed(2))

        // El cajero cuenta el efectivo por denominación: Q100 x 2 + Q20 x 2 = Q240.
        vm.actualizarConteoCierre(10_000, 2)
        // The count is 2 × 10_000 + 2 × 2_000, which gives 240.00 against 250.00 expected, so the
        // difference is −10.00.
        vm.actualizarConteoCierre(2_000, 2)
        vm.usarConteoCierre()
        vm.solicitarConfirmacionCierre()
        assertTrue(vm.uiState.value.formCerrar.observacionesError != null) // un descuadre pide explicación
        // Once an explanation is given, the second request passes validation and shows the
        // confirmation.
        vm.updateObservacionesCierre("Faltan Q10")
        vm.solicitarConfirmacionCierre()
        assertTrue(vm.uiState.value.mostrarConfirmarCierre)
        vm.confirmarCierre()

        val ticket = vm.uiState.cuando { it.pasoCierre == PasoCierre.EXITO }.comprobanteCierre!!.ticket
        assertEquals("-10.00", ticket.diferenciaCierre!!.toFixed(2))
        // A non-zero difference leaves the ticket pending review instead of settled.
        assertEquals("PENDIENTE_REVISION", ticket.diferenciaEstado)
    }

    @Test
    fun `CAJ-06 lo contado y no retirado queda para el siguiente turno y en la fuente de efectivo de la caja`() = runBlocking<Unit> {
        val vm = abrirTurno()
        val turno = vm.uiState.value.aperturaActiva!!
        val e = b.empresa(1)
        // A cash source of type CAJA_OPERATIVA is created and linked to the open shift directly in
        // the backend, before closing starts.
        val fuente = e.coleccion("fuentes-dinero").crear(JsonObject(emptyMap()).con("nombre" to "Efectivo Caja 1", "tipoFuente" to "CAJA_OPERATIVA")).long("id")!!
        e.coleccion("aperturas-caja").actualizar(turno.id, "fuenteDineroId" to fuente)
        assertTrue(vm.iniciarCerrar(admin = false))
        vm.uiState.cuando { it.resumenCierre != null }
        vm.actualizarConteoCierre(10_000, 2) // cuenta Q200 y no retira nada
        vm.usarConteoCierre()
        vm.solicitarConfirmacionCierre()
        // No sales were made, so the 200.00 count matches the expected amount and closing needs no
        // explanation.
        vm.confirmarCierre()
        vm.uiState.cuando { it.pasoCierre == PasoCierre.EXITO }
        vm.finalizarCierre()

        // Waits until the station is back to SIN_TURNO after finishing the close, then starts
        // opening the next shift.
        vm.iniciarAbrir(vm.uiState.cuando { s -> s.cajas.any { it.estadoOperativo == "SIN_TURNO" } }.cajas.single())
        val prep = vm.uiState.cuando { it.preparacion?.numeroUltimoTurno == 1L }.preparacion!!
        // The 200.00 counted at close carries over both as the new expected balance and as the
        // amount left for the next shift, and the linked source holds the same 200.00.
        assertEquals("200.00", prep.saldoEsperado!!.toFixed(2))
        assertEquals("200.00", prep.montoDejadoSiguienteTurno!!.toFixed(2))
        assertEquals(BigDecimal("200.00"), e.saldoFuente(fuente))
    }

    @Test
    fun `EST-04 a EST-06 revisa el historial de la estacion y resuelve la diferencia del turno`() = runBlocking<Unit> {
        val caja = abrirTurno()
        val turno = caja.uiState.value.aperturaActiva!!
        // An admin closes with 190.00 against 200.00 expected, which leaves a −10.00 difference
        // pending review.
        koin.koin.get<AperturaCajaRepository>().cerrarCajaAdmin(turno.id, CerrarCajaAdminRequest(Decimal("190.00"), motivoAdmin = "Cajero ausente"))

        val vm = koin.koin.get<CajasFisicasViewModel>()
        vm.cargarSiEsNecesario()
        // Exactly one station exists, the one holding the closed shift.
        vm.seleccionar(vm.uiState.cuando { it.items.isNotEmpty() }.items.single().id)
        vm.abrirHistorial()
        // This is the view model's turno-detail loader, not the test helper of the same name.
        vm.abrirTurno(turno.id)
        assertEquals("PENDIENTE_REVISION", vm.uiState.cuando { it.turno?.apertura != null }.turno!!.apertura!!.diferenciaEstado)
        vm.abrirResolverDiferencia()
        vm.updateDiferenciaEstado("JUSTIFICADA")
        vm.updateDiferenciaJustificacion("Se pagó un flete en efectivo")
        vm.confirmarResolverDiferencia()
        // Resolving with a justification moves the shift from PENDIENTE_REVISION to JUSTIFICADA
        // once the detail reloads.
        vm.uiState.cuando { it.turno?.apertura?.diferenciaEstado == "JUSTIFICADA" }
    }

    @Test
    fun `EST-05 al elegir otra estacion con el historial cargando no se le pone el historial de la anterior`() = runBlocking<Unit> {
        abrirTurno()
        val vm = koin.koin.get<CajasFisicasViewModel>()
        vm.cargarSiEsNecesario()
        vm.uiState.cuando { it.cargado }
        vm.abrirCrear()
        // Caja 2 is created with no FIJO mode or device, so it has no shifts and its history is
        // empty.
        vm.updateForm { it.copy(codigo = "C-Caja 2", nombre = "Caja 2") }
        vm.guardar()
        val items = vm.uiState.cuando { s -> s.items.size == 2 }.items
        val conTurno = items.first { it.nombre == "Caja 1" }.id
        val otra = items.first { it.nombre == "Caja 2" }.id
        // Caja 1's history load starts, then the selection switches at once to Caja 2. A late
        // reply for Caja 1 must not land on Caja 2.
        vm.seleccionar(conTurno)
        vm.abrirHistorial()
        vm.seleccionar(otra)
        // The wait needs both the new selection and loading finished, so an empty history shows
        // the stale result was dropped.
        val s = vm.uiState.cuando { it.selectedId == otra && !it.isHistorialLoading }
        assertEquals(emptyList(), s.historial)
    }

    @Test
    fun `EST-08 una notificacion de apertura abre su estacion y el turno`() = runBlocking<Unit> {
        // Quien tiene encendidos los turnos de caja (USR-04) recibe la apertura en su bandeja.
        koin.koin.get<NotificacionMatrizRepository>().configurarPermiso(ConfigurarPermisoRequest(1, "APERTURA_CAJA", true))
        // Opening the shift is what produces the notification for the permission enabled above.
        val turno = abrirTurno().uiState.value.aperturaActiva!!
        val bandeja = koin.koin.get<NotificacionInboxViewModel>().apply { cargarSiHaceFalta() }
        // de returns null for a notification it cannot turn into a link, and the !! makes that
        // fail the test. The notification is picked by its title.
        val link = PendingDeepLink.de(bandeja.uiState.cuando { it.notificaciones.isNotEmpty() }.notificaciones.single { it.titulo == "Caja abierta" })!!
        assertEquals(Screen.EstacionesCobro.route, DeepLinkResolver.resolver(link)?.ruta)
        val vm = koin.koin.get<CajasFisicasViewModel>()
        vm.cargarSiEsNecesario()
        vm.uiState.cuando { it.items.isNotEmpty() }
        // The station is chosen from the link's reference id, and the wait below confirms its
        // shift detail loaded the opened shift.
        seleccionarCajaFisica(vm, link.referenciaId!!, link)
        assertEquals(turno.id, vm.uiState.cuando { it.turno?.apertura != null }.turno!!.apertura!!.id)
    }

    @Test
    fun `no se abre un segundo turno en la misma caja ni se cierra como admin sin motivo`() = runBlocking<Unit> {
        val vm = abrirTurno()
        val repo = koin.koin.get<AperturaCajaRepository>()
        val turno = vm.uiState.value.aperturaActiva!!
        // A second opening on a station that already has an open shift is rejected, with error
        // code TURNO_YA_ABIERTO.
        val doble = assertFailsWith<BackendException> {
            repo.abrirCaja("otra", com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.AbrirCajaRequest(turno.cajaFisicaId, Decimal("0")))
        }
        assertEquals("TURNO_YA_ABIERTO", doble.codigo)
        // An admin close that omits motivoAdmin is rejected by the backend, even though the amount
        // matches the expected 200.00.
        assertFailsWith<BackendException> { repo.cerrarCajaAdmin(turno.id, CerrarCajaAdminRequest(Decimal("200.00"))) }
    }
}
