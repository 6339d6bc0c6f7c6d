/*
 * Runs bodega, inventory and inventory-settings flows end to end against an in-process stub
 * backend. Before each test, arrancar starts a seeded Backend behind a Ktor CIO server on a free
 * local port. It then builds a Koin application whose network module points at that port and logs
 * in as the seeded admin. Each test body drives ViewModels or repositories and blocks on their
 * StateFlow through cuando until the expected state shows up. cerrar closes Koin first and then
 * stops the server.
 */
package com.gartadex.TiendaAppSaaS.inventario

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.CrearBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.di.bodegaModule
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.bodega.ui.BodegasViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.di.configuracionInventarioModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.TransferenciaInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.di.inventarioModule
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.FiltroVencimiento
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.InventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.VistaInventario
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import java.util.UUID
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
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Bodegas, inventario y su configuración contra el backend de prueba con las rutas de inventario. */
@org.junit.jupiter.api.Timeout(60)
class InventarioTest {
    /**
     * JUnit injects a new temporary directory for each test, and the session file lives inside it,
     * so a login saved by one test is not seen by the next.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        // Set before the Koin graph is built, so any module that reads this property while it is
        // being created already sees the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // A new backend for every test, seeded by sembrar so that the admin credentials used below
        // exist; data created by one test never reaches another.
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the OS choose a free port, and wait = false returns at once so setup can go
        // on while the server runs.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // The real port is only known after binding; resolvedConnectors suspends until it is
        // available.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            // The base URL is built from the resolved port so every repository talks to this
            // test's server.
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                bodegaModule, inventarioModule, configuracionInventarioModule)
        }
        // The 30 s timeout bounds the whole login so a stuck backend fails setup instead of
        // hanging the suite.
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                // Login returning does not yet mean the session has its permissions; waiting for a
                // non-empty set keeps tests from racing permission-gated actions.
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // Koin is closed before the server stops, so its components shut down while the backend
        // still answers; stop takes a 100 ms grace period and a 1000 ms hard timeout.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * A StateFlow always holds a current value, so if the condition already holds this returns at
     * once; otherwise it throws a timeout exception after 30 s.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Creates a bodega under a fresh random UUID key and returns only its id; the type defaults to
     * SALA_VENTAS.
     */
    private suspend fun bodega(codigo: String, tipo: String = "SALA_VENTAS"): Long =
        koin.koin.get<BodegaRepository>().crear(UUID.randomUUID().toString(), CrearBodegaRequest(codigo, "Bodega $codigo", tipo)).id

    /**
     * Adds stock of product 7 at unit cost 2.50 under a fresh UUID key, optionally with a lot and
     * an expiry date string; the two middle fields are sent as null.
     */
    private suspend fun entrada(bodegaId: Long, cantidad: String, lote: String? = null, vence: String? = null) =
        koin.koin.get<InventarioRepository>().ajustePositivo(UUID.randomUUID().toString(),
            AjusteInventarioRequest(7, bodegaId, Decimal(cantidad), Decimal("2.50"), null, null, vence, lote))

    @Test
    fun `BOD-01 BOD-02 BOD-03 crea, lista, marca principal y elimina bodegas`(): Unit = runBlocking {
        val vm = koin.koin.get<BodegasViewModel>()
        vm.cargarSiEsNecesario()
        // Waits for the first load, which is empty because the backend is new, before opening the
        // create form.
        vm.uiState.cuando { it.cargado && !it.isLoading }
        vm.abrirCrear()
        vm.updateForm { it.copy(codigo = "CEN", nombre = "Central", tipoBodega = "SALA_VENTAS") }
        vm.guardar()
        val s = vm.uiState.cuando { it.items.size == 1 && !it.isSubmitting }
        val central = s.items.single()
        // The first bodega created is expected to become principal with no explicit marking.
        assertTrue(central.esPrincipal)
        val norte = bodega("NOR")
        vm.refresh()
        vm.uiState.cuando { it.items.size == 2 }
        // Moving principal to norte is what lets central be deleted below; the last test shows
        // that deleting the principal fails with 409.
        vm.marcarPrincipal(norte)
        vm.uiState.cuando { st -> st.items.firstOrNull { it.id == norte }?.esPrincipal == true }
        // Deletion takes two steps: pedirEliminar records the target, and only confirmar sends it.
        vm.pedirEliminar(central.id)
        vm.confirmar()
        assertEquals(listOf(norte), vm.uiState.cuando { it.items.size == 1 }.items.map { it.id })
    }

    @Test
    fun `INV-01 y INV-04 ajusta stock y lo lista por bodega`(): Unit = runBlocking {
        val id = bodega("CEN")
        val vm = koin.koin.get<InventarioViewModel>()
        vm.cargarSiEsNecesario()
        // Waits until the ViewModel has selected the only bodega, so the adjustment below goes to
        // it.
        vm.uiState.cuando { it.bodegaId == id && !it.isLoading }
        vm.abrirFicha(7, "Café")
        vm.abrirAjuste()
        // Quantity 12 at cost 3 is entered as text, the way the form receives it.
        vm.updateAjuste { it.copy(cantidad = "12", costo = "3") }
        vm.confirmarAjuste()
        val s = vm.uiState.cuando { st -> st.page.content.any { it.productoId == 7L } }
        assertEquals("12", s.page.content.single().cantidadDisponible.toString())
        // The ficha's kardex must show the movement the adjustment produced.
        vm.uiState.cuando { st -> st.ficha?.kardex?.content?.isNotEmpty() == true }
    }

    @Test
    fun `INV-07 y INV-08 vencimientos y transferencia entre bodegas`(): Unit = runBlocking {
        val origen = bodega("CEN"); val destino = bodega("ALM", "ALMACEN")
        // Origin gets 5 units in lot A1 that expired on 2000-01-01 and 5 in lot B2 with no expiry,
        // 10 in total.
        entrada(origen, "5", "A1", "2000-01-01"); entrada(origen, "5", "B2")
        val repo = koin.koin.get<InventarioRepository>()
        repo.transferencia(UUID.randomUUID().toString(), TransferenciaInventarioRequest(7, origen, destino, Decimal("7")))
        // Moving 7 of 10 leaves 10 − 7 = 3 at origin and 7 at destination.
        assertEquals("3", repo.stockPorProducto(7, 0, 10).content.single { it.bodegaId == origen }.cantidadDisponible.toString())
        assertEquals("7", repo.stockPorProducto(7, 0, 10).content.single { it.bodegaId == destino }.cantidadDisponible.toString())
        val vm = koin.koin.get<InventarioViewModel>()
        vm.cargarSiEsNecesario()
        vm.uiState.cuando { it.bodegaId != null && !it.isLoading }
        vm.cambiarBodega(destino)
        vm.cambiarVista(VistaInventario.VENCIMIENTOS)
        vm.filtrarVencimientos(FiltroVencimiento.VENCIDOS)
        val s = vm.uiState.cuando { it.vencimientosCargado && !it.vencimientosLoading && it.filtroVencimiento == FiltroVencimiento.VENCIDOS }
        // Only lot A1 is expected among the destination's expired stock, so the transfer must have
        // carried part of A1 across; B2 has no date and never appears.
        assertEquals(listOf("A1"), s.vencimientos.content.map { it.numeroLote })
    }

    @Test
    fun `no deja sacar mas de lo que hay ni borrar la principal`(): Unit = runBlocking {
        val id = bodega("CEN")
        // With 2 units in stock, taking out 3 must be rejected with the code STOCK_INSUFICIENTE.
        entrada(id, "2")
        val e = assertFailsWith<BackendException> {
            koin.koin.get<InventarioRepository>().ajusteNegativo(UUID.randomUUID().toString(),
                AjusteInventarioRequest(7, id, Decimal("3"), motivoConsumo = "MERMA"))
        }
        assertEquals("STOCK_INSUFICIENTE", e.codigo)
        // This is the only bodega, so it is principal, and deleting it must fail with HTTP 409.
        assertEquals(409, assertFailsWith<BackendException> { koin.koin.get<BodegaRepository>().eliminar(id) }.statusCode)
    }

    @Test
    fun `EMPR-07 guarda la configuracion de inventario`(): Unit = runBlocking {
        val vm = koin.koin.get<ConfiguracionInventarioViewModel>()
        vm.cargarSiEsNecesario()
        vm.uiState.cuando { it.config != null }
        vm.editar()
        // Both the numeric value and its text field are set, so the form is consistent whichever
        // one guardar reads.
        vm.updateForm { it.copy(diasAlertaVencimiento = 45, diasAlertaVencimientoText = "45", controlaLotes = true) }
        vm.guardar()
        vm.uiState.cuando { !it.isSubmitting && !it.editando }
        // A second instance calls cargar, so the 45 checked below is the one read back from the
        // backend after saving.
        val otro = koin.koin.get<ConfiguracionInventarioViewModel>()
        otro.cargar()
        assertEquals(45, otro.uiState.cuando { it.config != null }.config?.diasAlertaVencimiento)
    }
}
