/*
 * Exercises money sources and their movements end to end: each test starts an in-process HTTP
 * backend on a free port, builds a Koin graph pointed at it, logs in and waits for permissions
 * before running. Most tests drive FuentesViewModel only through its public calls and wait on
 * uiState with cuando. A maintainer must keep that order: request, then wait for the resulting
 * state, then assert. The last test skips the view model and calls the repositories directly,
 * checking idempotency keys and the insufficient balance rule.
 */
package com.gartadex.TiendaAppSaaS.fuentes

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.CrearFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui.FuentesUiState
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui.FuentesViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui.TipoMovimientoForm
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.MovimientoSimpleRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.TransferenciaFuenteRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.di.movimientoFuenteModule
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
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
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Fuentes de dinero y sus movimientos contra el backend de prueba. */
class FuentesTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        // Set first, before the server and Koin are built, so anything that reads this property
        // during setup already sees the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // A fresh seeded backend per test, so no data leaks between tests; port 0 in its config is
        // not the listening port.
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the system pick a free port and wait = false returns at once instead of
        // blocking the test thread.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // resolvedConnectors suspends until the engine is bound, giving the real port chosen
        // above.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            // The base URL uses the resolved port; the session file lives in the per-test
            // temporary folder, so sessions never cross tests.
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), fuentesDineroModule, movimientoFuenteModule)
        }
        // Setup blocks until login has finished and the session exposes at least one permission;
        // after 30 seconds withTimeout throws and the test fails in setup.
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
        // Koin is closed before the server stops; stop waits 100 ms of grace and at most 1000 ms
        // in total.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * first returns at once if the current state already matches; if nothing matches within 30
     * seconds the error message carries the last state for diagnosis.
     */
    private suspend fun FuentesViewModel.cuando(condicion: (FuentesUiState) -> Boolean): FuentesUiState =
        withTimeoutOrNull(30_000) { uiState.first(condicion) } ?: error("Estado no alcanzado: ${uiState.value}")

    /**
     * Normalises a Decimal for comparison: 125.50 becomes "125.5" and 100.00 becomes "100"
     * (stripTrailingZeros gives 1E+2, toPlainString writes it out). A null stays null and never
     * equals an expected string.
     */
    private fun Decimal?.q() = this?.toString()?.toBigDecimal()?.stripTrailingZeros()?.toPlainString()

    /** Crea una fuente desde el formulario (FUE-02) y la deja seleccionada con su detalle. */
    private suspend fun FuentesViewModel.crear(codigo: String, tipo: TipoFuente = TipoFuente.BANCO): Long {
        abrirCrear()
        updateForm { it.copy(codigo = codigo, nombre = "Fuente $codigo", tipoFuente = tipo) }
        guardar()
        // Waits for the new code both in the list and as the open detail, then returns the detail
        // id; the !! cannot fail because the condition checks detalle.
        return cuando { s -> s.items.any { it.codigo == codigo } && s.detalle?.codigo == codigo }.detalle!!.id
    }

    /** Registra un movimiento desde el formulario (FUE-06) y espera el saldo que debe quedar. */
    private suspend fun FuentesViewModel.movimiento(tipo: TipoMovimientoForm, centavos: Long, saldo: String) {
        abrirFormMovimiento()
        updateMovimientoForm { it.copy(tipo = tipo, montoCents = centavos, descripcion = "Prueba") }
        // El botón sólo responde con el detalle (y su saldo) ya cargado: se pulsa de nuevo si llegó a ignorarse.
        for (intento in 1..20) {
            cuando { !it.isDetalleLoading && !it.isSubmittingMovimiento }
            registrarMovimiento()
            // A registered movement returns the panel to DETALLE; if that does not happen within
            // 500 ms the press is treated as ignored and retried, up to 20 times.
            if (withTimeoutOrNull(500) { uiState.first { it.panelMode.name == "DETALLE" } } != null) break
        }
        // Whether or not the loop broke early, this final wait fails after 30 seconds unless the
        // detail shows the expected balance.
        cuando { it.panelMode.name == "DETALLE" && !it.isDetalleLoading && it.detalle?.saldoActual.q() == saldo }
    }

    @Test
    fun `FUE-01 FUE-02 FUE-06 crea una fuente, registra saldo inicial e ingreso y lista su saldo`(): Unit = runBlocking {
        val vm = koin.koin.get<FuentesViewModel>()
        // Triggers the initial load; the following wait makes sure it has finished before the form
        // is opened.
        vm.cargarSiEsNecesario()
        vm.cuando { !it.isLoading }
        val id = vm.crear("BANCO-1")
        vm.movimiento(TipoMovimientoForm.SALDO_INICIAL, 100_00, "100")
        // 100_00 cents is 100; adding 25_50 cents, that is 25.50, leaves 125.5 after
        // normalisation.
        vm.movimiento(TipoMovimientoForm.INGRESO, 25_50, "125.5")
        // Lowercase search for the code BANCO-1, so the assertion also checks that the filter
        // ignores case.
        vm.updateBusqueda("banco-1")
        // single throws unless exactly one item survives the filter.
        assertEquals("125.5", vm.cuando { s -> s.items.any { it.id == id && it.saldoActual.q() == "125.5" } }.itemsFiltrados.single().saldoActual.q())
    }

    @Test
    fun `FUE-04 FUE-05 FUE-07 historial, estado de cuenta y anulacion`(): Unit = runBlocking {
        val vm = koin.koin.get<FuentesViewModel>()
        vm.cargarSiEsNecesario()
        vm.crear("CAJA-P", TipoFuente.CAJA_MAYOR)
        vm.movimiento(TipoMovimientoForm.SALDO_INICIAL, 50_00, "50")
        // An initial 50 followed by an expense of 20 leaves 30.
        vm.movimiento(TipoMovimientoForm.EGRESO, 20_00, "30")
        vm.abrirHistorial()
        val h = vm.cuando { it.historial.cargado && !it.historial.isLoading }.historial
        // The history is expected newest first, which is why first() below is the expense.
        assertEquals(listOf("EGRESO", "SALDO_INICIAL"), h.movimientos.map { it.tipoMovimiento })
        assertEquals(2L, h.totalElements)
        vm.exportarHistorial(ExportFormato.PDF)
        val archivo = withTimeout(30_000) { vm.archivoExportado.first() }
        // Only the first four bytes are checked, the PDF header.
        assertEquals("%PDF", archivo.contenido.decodeToString(0, 4))
        vm.archivoGuardado(archivo.nombre)
        vm.pedirAnular(h.movimientos.first().id)
        vm.updateMotivoAnular("Registrado por error")
        vm.confirmarAnular()
        // Voiding the expense adds an entry, so the history grows from two movements to three once
        // the dialog has closed.
        val anulado = vm.cuando { it.anular == null && it.historial.movimientos.size == 3 && !it.historial.isLoading }
        assertEquals("ANULADO", anulado.historial.movimientos.single { it.tipoMovimiento == "EGRESO" }.estado)
        // The voided 20 returns: 30 + 20 = 50.
        assertEquals("50", vm.cuando { it.detalle?.saldoActual.q() == "50" }.detalle!!.saldoActual.q())
    }

    @Test
    fun `FUE-03 FUE-08 cierre diario y desactivar una fuente`(): Unit = runBlocking {
        val vm = koin.koin.get<FuentesViewModel>()
        vm.cargarSiEsNecesario()
        val id = vm.crear("FONDO-1", TipoFuente.FONDO)
        vm.movimiento(TipoMovimientoForm.SALDO_INICIAL, 10_00, "10")
        vm.abrirCierreDiario()
        vm.cuando { !it.cierre.isLoading }
        vm.pedirConfirmarCierre()
        vm.ejecutarCierreDiario()
        val cierre = vm.cuando { it.cierre.ultimoCierre != null }.cierre.ultimoCierre!!
        // The closing must be dated with the view model's own current day.
        assertEquals(vm.hoy().toString(), cierre.fechaCierre)
        // The only movement is the initial 10, so the closing balance is 10.
        assertEquals("10", cierre.saldoCierre.q())
        // Como en la pantalla: el botón se pulsa en el hilo de la UI cuando el cierre terminó (suelta el guardado).
        withTimeout(30_000) { vm.isLoading.first { !it } }
        withContext(Dispatchers.Main) { vm.pedirDesactivar(id); vm.confirmarDesactivar() }
        // A deactivated source leaves the active list; the dialog state is cleared once the
        // request completes.
        vm.cuando { s -> s.confirmarDesactivar == null && s.items.none { it.id == id } }
        // It must then show up among the inactive sources returned by the repository.
        assertTrue(koin.koin.get<FuenteDineroRepository>().listarInactivas().any { it.id == id })
    }

    @Test
    fun `una transferencia mueve saldo y un egreso sin saldo se rechaza`(): Unit = runBlocking {
        val fuentes = koin.koin.get<FuenteDineroRepository>()
        val movs = koin.koin.get<MovimientoFuenteRepository>()
        // Every write carries its own key k1 to k5; only k4 is reused, on purpose.
        val a = fuentes.crearFuente("k1", CrearFuenteDineroRequest("A", "Caja A", "CAJA_MAYOR", true, true))
        val c = fuentes.crearFuente("k2", CrearFuenteDineroRequest("B", "Bóveda", "BOVEDA", true, true))
        // A starts with 80.
        movs.registrarSaldoInicial("k3", MovimientoSimpleRequest(a, Decimal("80"), null, "SALDO_INICIAL"))
        // Moving 30 from A to B leaves A with 50 and B with 30.
        movs.registrarTransferencia("k4", TransferenciaFuenteRequest(a, c, Decimal("30"), "Depósito"))
        // La misma clave no registra la transferencia dos veces.
        movs.registrarTransferencia("k4", TransferenciaFuenteRequest(a, c, Decimal("30"), "Depósito"))
        // Had the repeated k4 been applied, A would show 20 instead of 50.
        assertEquals("50", fuentes.obtenerPorId(a).saldoActual.q())
        assertEquals("30", fuentes.obtenerPorId(c).saldoActual.q())
        val e = assertFailsWith<BackendException> {
            // B holds 30, so an expense of 31 must be refused by the backend.
            movs.registrarEgreso("k5", MovimientoSimpleRequest(c, Decimal("31"), "Retiro", "AJUSTE_MANUAL"))
        }
        // The error is recognised by its code, not by its message.
        assertEquals("SALDO_INSUFICIENTE", e.codigo)
    }
}
