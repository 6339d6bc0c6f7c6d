/*
 * Tests the live supervision of a shift and the daily cash consolidation. It hosts a seeded
 * Backend in an embedded CIO server on a free loopback port and points networkModule at it.
 * arrancar logs in as the administrator and waits for permissions and roles, so the view models
 * built afterwards see a complete session. Tests write the shift and its sales straight into the
 * backend's collections through b, then wait on view-model state with cuando. Because the backend
 * object is kept, the tests can insert data without going through the app.
 */
package com.gartadex.TiendaAppSaaS.caja

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.di.consolidadoDiaModule
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui.ConsolidadoDiaViewModel
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.di.supervisionTurnoModule
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.TabSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui.SupervisionTurnoViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.math.BigDecimal
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Supervisión de un turno en vivo y consolidado de caja del día, contra el backend de prueba. */
@Timeout(120)
class CajaPantallasTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * The backend object behind the server, kept so tests can write into company 1's collections
     * directly.
     */
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // resolvedConnectors suspends, so runBlocking reads the real port the system assigned.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), supervisionTurnoModule, consolidadoDiaModule)
        }
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                // Both waits keep the session from being half loaded when a test's view model is
                // created.
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
                koin.koin.get<SessionManager>().roles.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        // Gives the server 100 ms of grace and at most 1000 ms to stop.
        servidor.stop(100, 1000)
    }

    /**
     * On timeout withTimeoutOrNull returns null, and the error message then includes the current
     * state for diagnosis.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S =
        withTimeoutOrNull(30_000) { first(condicion) } ?: error("Estado no alcanzado: $value")

    /** Un turno abierto hoy en "Caja 1" con Q200 de fondo y una venta de Q50 en efectivo y otra de Q30 con tarjeta. */
    private fun turnoConVentas(fecha: String): Long {
        val e = b.empresa(1)
        val turno = e.coleccion("aperturas-caja").crear(JsonObject(emptyMap()).con(
            "numeroTurno" to 1L, "cajaFisicaId" to 7L, "nombreCaja" to "Caja 1", "nombreCajero" to "Ana", "estadoApertura" to "ABIERTA",
            "fechaOperativa" to fecha, "fechaHoraApertura" to "${fecha}T08:00:00", "montoInicialDeclarado" to BigDecimal("200.00"),
        ))
        // The backend assigns the id, which is read back from the created JSON.
        val id = (turno["id"] as kotlinx.serialization.json.JsonPrimitive).content.toLong()
        listOf("EFECTIVO" to "50.00", "TARJETA" to "30.00").forEach { (tipo, monto) ->
            e.coleccion("ventas").crear(JsonObject(emptyMap()).con(
                "aperturaCajaId" to id, "estadoVenta" to "CONFIRMADA", "total" to BigDecimal(monto),
                "pago" to mapOf("abonos" to listOf(mapOf("tipoPago" to tipo, "monto" to BigDecimal(monto)))),
            ))
        }
        return id
    }

    @Test
    fun `SUP-01 supervisa el turno en vivo con sus ventas y cobros`() = runBlocking<Unit> {
        val id = turnoConVentas(java.time.LocalDate.now().toString())
        val vm = koin.koin.get<SupervisionTurnoViewModel>()
        vm.iniciar(id)
        // iniciar starts the live supervision, and data appears asynchronously.
        val datos = vm.state.cuando { it.datos != null }.datos!!
        assertEquals(2L, datos.ventasCantidad)
        assertEquals("80.00", datos.ventasTotal.toFixed(2))
        assertEquals("50.00", datos.cobrosVentasEfectivo.toFixed(2))
        vm.seleccionarTab(TabSupervision.GASTOS)
        // No expenses were created, so the expenses tab has no rows.
        assertEquals(0, vm.state.value.filas.size)
        // Stops what iniciar started before the test ends.
        vm.detener()
    }

    @Test
    fun `CDI-01 consolidado del dia suma el fondo y las ventas por metodo`() = runBlocking<Unit> {
        val vm = koin.koin.get<ConsolidadoDiaViewModel>()
        turnoConVentas(vm.uiState.value.fecha.toString()) // el consolidado abre en el día anterior
        vm.cargarSiEsNecesario()
        // Waits for either outcome. On an error the test fails with the view model's message
        // instead of a timeout.
        val data = vm.uiState.cuando { it.data != null || it.error != null }.data ?: error(vm.uiState.value.error ?: "sin datos")
        assertEquals(1, data.turnosAbiertos)
        assertEquals("80.00", data.ventasTotal.toFixed(2))
        // Expected cash is the opening fund plus cash sales, 200 + 50 = 250; the 30 paid by card
        // is left out.
        assertEquals("250.00", data.efectivoEsperado.toFixed(2))
    }
}
