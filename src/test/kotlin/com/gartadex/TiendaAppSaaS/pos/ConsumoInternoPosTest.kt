/*
 * Runs an in-process Backend on an embedded Ktor CIO server, logs in through the real Koin graph
 * and then drives ConsumoInternoViewModel step by step: pick a reason, try to register with no
 * lines, add more stock than exists, shrink the line and register. Setup in arrancar must finish
 * before each test, because the view model reads data over HTTP from that server. Rows are seeded
 * straight into `b` with fila, while results are read back both through GastoRepository and from
 * the backend's own stock.
 */
package com.gartadex.TiendaAppSaaS.pos

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.gastos.di.gastoModule
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoRepository
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.PasoConsumoInterno
import com.gartadex.TiendaAppSaaS.feature.inventario.di.inventarioModule
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.entradaStock
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.existencia
import com.gartadex.TiendaAppSaaS.stubs.backend.long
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
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Consumo interno de productos durante el turno (acción de caja) contra el stand-in. */
@Timeout(120)
class ConsumoInternoPosTest {
    /**
     * JUnit gives each test a fresh folder, which holds both the session properties file and the
     * local data folder, so no state carries over between tests.
     */
    @TempDir
    lateinit var carpeta: Path
    /**
     * Port 0 lets the OS choose a free port, and the real one is read back after start.
     */
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * Kept so tests can seed rows and read stock directly, without going through the app's HTTP
     * client.
     */
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        // Set before the Koin graph below is built.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Seeding runs before the server starts serving, so the login below can find its account.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // wait = false returns at once, so setup continues on this thread while the server runs.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // resolvedConnectors suspends until the server is bound, so this yields the actual port
        // that replaces 0 in the base URL.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        val datos = carpeta.resolve("datos")
        // koinApplication builds an isolated container that is not registered globally, and the
        // tests reach it through `koin.koin`.
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                desktopProductoSyncModule(datos), inventarioModule, gastoModule)
        }
        // Login is complete only once SessionManager publishes a non-empty permission set, and the
        // tests must not start before that; 30 s is the ceiling for the whole sequence.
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
        // 100 ms grace period and 1000 ms hard timeout for the server shutdown.
        servidor.stop(100, 1000)
    }

    /**
     * StateFlow replays its current value, so this returns at once if the state already matches;
     * otherwise it suspends until a matching state arrives or 30 s pass, and returns that state.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Inserts one row into company 1's collection and returns its generated id; `!!` fails the
     * test if the created row has no id.
     */
    private fun fila(coleccion: String, vararg pares: Pair<String, Any?>): Long =
        b.empresa(1).coleccion(coleccion).crear(JsonObject(emptyMap()).con(*pares)).long("id")!!

    @Test
    fun `POSA-02 registra el consumo interno de productos del turno y sale del stock a su costo`(): Unit = runBlocking {
        val e = b.empresa(1)
        val bodega = fila("bodegas", "nombre" to "Sala", "esPrincipal" to true, "activo" to true, "permiteVentaDirecta" to true)
        val cafe = fila("productos", "nombre" to "Café", "codigoInterno" to "CAF", "controlaStock" to true, "fechaUltimaModificacion" to e.ahora())
        fila("presentaciones-producto", "productoId" to cafe, "nombrePresentacion" to "Bolsa", "esPrincipal" to true, "activo" to true,
            "factorConversion" to 1, "precioVenta" to 10, "unidadNombre" to "Unidad", "unidadAbreviatura" to "u")
        // Ten units at a unit cost of 2.50 give known stock and a known cost for the checks at the
        // end.
        e.entradaStock(cafe, bodega, BigDecimal("10"), BigDecimal("2.50"), "COMPRA", null, "admin")
        val turno = fila("aperturas-caja", "estadoApertura" to "ABIERTA")

        val vm = koin.vm<ConsumoInternoViewModel>()
        vm.iniciar(turno)
        // Waits for the reasons to load, because continuar must be rejected for a missing choice
        // and not because the list is empty.
        vm.uiState.cuando { it.motivos.isNotEmpty() }
        // Sin motivo no se avanza; sin productos no se registra.
        vm.continuar()
        assertEquals("Elige el motivo del consumo", vm.uiState.value.errorMotivo)
        vm.seleccionarMotivo("USO_TIENDA")
        vm.updateDescripcion("Café para el personal")
        vm.continuar()
        vm.registrar()
        // Waiting for paso == PRODUCTOS confirms continuar moved forward and that registrar with
        // no lines kept the flow on that step.
        assertEquals("Agrega al menos un producto", vm.uiState.cuando { it.paso == PasoConsumoInterno.PRODUCTOS }.errorLineas)

        vm.abrirSelectorProducto()
        // Café is the only product seeded, so once syncing ends the selector must hold exactly one
        // item, which single() enforces.
        val item = vm.uiState.cuando { s -> s.mostrarSelectorProducto && !s.sincronizando && s.selectorItems.any { it.producto.id == cafe } }.selectorItems.single()
        vm.seleccionarProducto(item)
        // 12 is more than the 10 in stock, which makes registrar report a shortfall.
        vm.updateCantidadLinea("12")
        vm.confirmarLinea()
        // Sin existencias suficientes muestra lo que falta y no registra nada.
        vm.registrar()
        assertEquals("Café", vm.uiState.cuando { it.faltantes.isNotEmpty() }.faltantes.single().nombre)
        vm.editarLinea(vm.uiState.value.lineas.single().uid)
        vm.uiState.cuando { it.lineaEnEdicion != null }
        vm.updateCantidadLinea("4")
        vm.confirmarLinea()
        // Waits until the edited line really holds 4 before registering; otherwise registrar could
        // still see 12.
        vm.uiState.cuando { it.lineas.singleOrNull()?.cantidadBase?.toFixed(0) == "4" }
        vm.registrar()
        // gastoRegistrado emits the new expense id once the registration succeeds.
        val id = withTimeout(30_000) { vm.gastoRegistrado.first() }

        val gasto = koin.koin.get<GastoRepository>().obtenerPorId(id)
        // The expense is taken at cost, not at sale price: 4 × 2.50 = 10.00, of type ESPECIE,
        // linked to the open turn.
        assertEquals(listOf("ESPECIE", "10.00", turno), listOf(gasto.tipoGasto, gasto.montoTotal.toFixed(2), gasto.aperturaCajaId))
        // 10 in − 4 consumed = 6 left; compareTo ignores scale, so 6 and 6.00 compare equal.
        assertEquals(0, BigDecimal("6").compareTo(e.existencia(cafe, bodega)))
    }
}
