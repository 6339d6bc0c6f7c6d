/*
 * Checks the POS cash actions against a seeded test backend: paying an expense, cash in and out,
 * and a transfer to another money source. Before each test it seeds company 1 with a cash source
 * that starts at 500, a bank source, a physical till tied to the cash source, and an open shift.
 * Only then does it start the server, build the Koin graph and log in. Each test drives one
 * ViewModel through its form and then reads balances straight from the backend to confirm the
 * money moved. Amounts are passed in cents, so 4550 is 45.50.
 */
package com.gartadex.TiendaAppSaaS.pos

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.di.desktopFacturacionLocalModule
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui.PosGastoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui.PosMovimientoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui.TipoMovimientoPos
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui.PosTransferenciaViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.di.aperturaCajaModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.gastos.di.gastoModule
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.di.movimientoFuenteModule
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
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
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Acciones de caja del POS (gasto, ingreso/egreso, transferencia) sobre un turno abierto en el stand-in. */
@Timeout(120)
class CajaPosTest {
    /**
     * A fresh folder per test holds the session file and the `datos` folder used by product sync
     * and local invoicing.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend
    /**
     * The ids of the seeded records are filled in `arrancar` and passed to the ViewModels and
     * balance checks.
     */
    private var efectivo = 0L
    private var banco = 0L
    private var caja = 0L
    private var turno = 0L

    @BeforeTest
    fun arrancar() {
        // Set before the Koin graph is built, so the desktop session module picks up this
        // data-folder name.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Una caja con su fuente de efectivo (Q500) y un turno abierto; un banco como otra fuente.
        val e = b.empresa(1)
        // Creates a money source and returns its id. The code is the first three letters of the
        // name ("Efe", "Ban"), and only `CAJA_OPERATIVA` sources are marked operational.
        val fuente = { nombre: String, tipo: String -> e.coleccion("fuentes-dinero").crear(JsonObject(emptyMap()).con("codigo" to nombre.take(3),
            "nombre" to nombre, "tipoFuente" to tipo, "activa" to true, "esOperativa" to (tipo == "CAJA_OPERATIVA"))).long("id")!! }
        efectivo = fuente("Efectivo Caja 1", "CAJA_OPERATIVA")
        banco = fuente("Banco", "BANCO")
        // Opening balance of 500 on the cash source; every expected balance below is measured from
        // it.
        e.coleccion("movimientos-fuente").crear(JsonObject(emptyMap()).con("fuenteDineroId" to efectivo, "tipoMovimiento" to "SALDO_INICIAL", "monto" to 500))
        // The till points at the cash source, which is how the POS ViewModels find the source
        // behind a till.
        caja = e.coleccion("cajas-fisicas").crear(JsonObject(emptyMap()).con("codigo" to "C1", "nombre" to "Caja 1", "estado" to "ACTIVA",
            "fuenteEfectivoId" to efectivo)).long("id")!!
        turno = e.coleccion("aperturas-caja").crear(JsonObject(emptyMap()).con("cajaFisicaId" to caja, "estadoApertura" to "ABIERTA",
            "fuenteDineroId" to efectivo)).long("id")!!
        // Started only after seeding, so the first client request already sees the till, shift and
        // sources.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        val datos = carpeta.resolve("datos")
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                desktopProductoSyncModule(datos), desktopFacturacionLocalModule(datos), ventasModule, cotizacionModule,
                clienteModule, configuracionVentasModule, gastoModule, movimientoFuenteModule, aperturaCajaModule, fuentesDineroModule)
        }
        runBlocking {
            // Login returns before the permissions arrive; waiting for a non-empty set makes the
            // session usable before any test starts.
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
     * Suspends until the state flow emits a value matching the condition and returns it, failing
     * after 30 s.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Reads the balance on the backend itself, bypassing the app, and returns it as a plain
     * decimal string such as "454.50".
     */
    private fun saldo(fuente: Long) = b.empresa(1).saldoFuente(fuente).toPlainString()

    @Test
    fun `POSA-01 paga un gasto desde la caja y sale del efectivo del turno`(): Unit = runBlocking {
        val vm = koin.vm<PosGastoViewModel>()
        // Waits for the expense categories to load and takes the first category and its first
        // account.
        val clasif = vm.uiState.cuando { it.clasificaciones.isNotEmpty() }.clasificaciones.first()
        val cuenta = clasif.cuentas.first()
        // Submitting before choosing an account must set the category error and record nothing.
        vm.registrar(caja, turno)
        assertEquals("Selecciona una categoría", vm.uiState.value.cuentaContableError)
        vm.seleccionarCuenta(clasif.clasificacionId, clasif.clasificacionNombre, cuenta.id, cuenta.nombre)
        vm.updateDescripcion("Agua pura")
        vm.updateProveedorDescripcion("Tienda de la esquina")
        vm.updateMonto(4550)
        vm.registrar(caja, turno)
        vm.uiState.cuando { it.registradoOk }
        // 500 − 45.50 = 454.50.
        assertEquals("454.50", saldo(efectivo))
    }

    @Test
    fun `POSA-03 mete y saca efectivo de la caja`(): Unit = runBlocking {
        val vm = koin.vm<PosMovimientoViewModel>()
        // Loads the till; the money source is resolved asynchronously, which is why `mover`
        // retries confirmation.
        vm.cargar(caja)
        suspend fun mover(tipo: TipoMovimientoPos, centavos: Long) {
            // Resets before each movement, so the second call does not inherit the first call's
            // `registradoOk` and exit its loop at once.
            vm.resetear()
            vm.updateTipo(tipo)
            vm.updateMonto(centavos)
            vm.updateDescripcion("Cambio para el día")
            // La fuente de la caja se resuelve al abrir el panel; se confirma como lo haría el cajero.
            withTimeout(30_000) { while (!vm.uiState.value.registradoOk) { vm.abrirConfirmacion(); vm.confirmar(turno); delay(200) } }
        }
        mover(TipoMovimientoPos.INGRESO, 10_000)
        // 500 + 100.00 in = 600.00.
        assertEquals("600.00", saldo(efectivo))
        mover(TipoMovimientoPos.EGRESO, 25_000)
        // 600 − 250.00 out = 350.00.
        assertEquals("350.00", saldo(efectivo))
    }

    @Test
    fun `POSA-04 transfiere efectivo de la caja a otra fuente`(): Unit = runBlocking {
        val vm = koin.vm<PosTransferenciaViewModel>()
        vm.cargar(caja)
        // Waits for both the origin, taken from the till, and the destination list before choosing
        // a destination.
        val s = vm.uiState.cuando { it.origenId != null && it.fuentesDestino.isNotEmpty() }
        // The origin must be the till's cash source, not the bank.
        assertEquals(efectivo, s.origenId)
        vm.updateDestino(banco)
        vm.updateMonto(20_000)
        vm.updateDescripcion("Depósito")
        vm.abrirConfirmacion()
        // Confirmation is only called after the dialog state is shown, matching the order the
        // cashier follows.
        vm.uiState.cuando { it.mostrarConfirmacion }
        vm.confirmar(turno)
        vm.uiState.cuando { it.registradoOk }
        // 500 − 200.00 leaves 300.00 in cash.
        assertEquals("300.00", saldo(efectivo))
        // The bank started with no movements, so it holds exactly the 200.00 moved.
        assertEquals("200.00", saldo(banco))
    }
}
