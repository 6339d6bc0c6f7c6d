/*
 * Tests the inventory screens against a seeded stub backend served by an in-process Ktor server:
 * warehouse stock export, warehouse activation, and the product sheet with its tabs, lots, kardex,
 * lot consumption, origin and expiry editing. Each test starts its own server and a private Koin
 * graph, logs in as admin, creates warehouses and posts stock adjustments through repositories.
 * The helpers bodega, entrada and fichaAbierta share that graph and all target product id 7. The
 * ficha helper waits for a sheet state matching a condition and for pending writes to finish
 * before the test asserts.
 */
package com.gartadex.TiendaAppSaaS.inventario

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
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
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.di.inventarioModule
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.FichaInventario
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.InventarioScreen
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.InventarioTab
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.InventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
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
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.LocalDate
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Estado de las bodegas, exportación del stock y la ficha del producto (pestañas, consumos, referencia y vencimiento de lotes). */
@org.junit.jupiter.api.Timeout(120)
@OptIn(ExperimentalTestApi::class)
class InventarioFichaTest {
    /**
     * Fresh per test; holds the session properties file.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        // Set before modules are built so setup code reading it sees the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // Port 0 picks a free port; the bound port is read back from the first resolved connector.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule, bodegaModule, inventarioModule)
        }
        runBlocking {
            // withTimeout makes setup fail after 30 s if login or permissions never arrive.
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Matches only states that have a ficha satisfying condicion, then waits until
     * EscriturasEnCurso.cuenta is 0 and returns that snapshot's ficha. On a 30 s timeout it throws
     * AssertionError carrying the current state.
     */
    private suspend fun InventarioViewModel.ficha(condicion: (FichaInventario) -> Boolean): FichaInventario =
        withTimeoutOrNull(30_000) { uiState.first { it.ficha?.let(condicion) == true }.also { EscriturasEnCurso.cuenta.first { it == 0 } } }?.ficha
            ?: throw AssertionError("estado: ${uiState.value}")

    /**
     * A new random UUID string is passed as the first argument each time, so repeated calls never
     * share it.
     */
    private suspend fun bodega(codigo: String): Long =
        koin.koin.get<BodegaRepository>().crear(UUID.randomUUID().toString(), CrearBodegaRequest(codigo, "Bodega $codigo", "SALA_VENTAS")).id

    /**
     * Posts a positive adjustment for product id 7 in the given warehouse, with the fixed 2.50
     * value, the optional expiry date string and the optional lot number.
     */
    private suspend fun entrada(bodegaId: Long, cantidad: String, lote: String? = null, vence: String? = null) =
        koin.koin.get<InventarioRepository>().ajustePositivo(UUID.randomUUID().toString(),
            AjusteInventarioRequest(7, bodegaId, Decimal(cantidad), Decimal("2.50"), null, null, vence, lote))

    /** La ficha del producto 7 abierta con sus lotes, kardex y stock cargados. */
    private suspend fun fichaAbierta(): Pair<InventarioViewModel, FichaInventario> {
        val vm = koin.koin.get<InventarioViewModel>()
        vm.abrirFicha(7, "Café")
        return vm to vm.ficha { it.lotesCargado && it.kardexCargado && it.stockCargado && !it.lotesLoading }
    }

    @Test
    fun `INV-02 exporta el stock de la bodega a PDF`(): Unit = runBlocking {
        val id = bodega("CEN")
        entrada(id, "4")
        val vm = koin.koin.get<InventarioViewModel>()
        vm.cargarSiEsNecesario()
        // Waits for the view model to select this warehouse and show its non-empty stock before
        // exporting.
        withTimeout(30_000) { vm.uiState.first { it.bodegaId == id && it.page.content.isNotEmpty() && !it.isLoading } }
        vm.exportar(ExportFormato.PDF)
        val archivo = withTimeout(30_000) { vm.archivoExportado.first() }
        assertTrue(archivo.nombre.endsWith(".pdf"))
        // A PDF starts with the bytes %PDF; copyOf(4) takes exactly those four bytes.
        assertEquals("%PDF", archivo.contenido.copyOf(4).decodeToString())
        vm.archivoGuardado(archivo.nombre)
        // Reporting the file as saved must clear the exporting flag at once.
        assertEquals(false, vm.uiState.value.isExportando)
    }

    @Test
    fun `INV-03 la ficha muestra stock por bodega, lotes, kardex y cambia de pestana`(): Unit = runBlocking {
        val cen = bodega("CEN"); val nor = bodega("NOR")
        entrada(cen, "5", "A1"); entrada(cen, "2", "A2"); entrada(nor, "3", "B1")
        val (vm, f) = fichaAbierta()
        // Stock is summed per warehouse: 5 + 2 = 7 in CEN and 3 in NOR.
        assertEquals(mapOf(cen to "7", nor to "3"), f.stock.associate { it.bodegaId to it.cantidadDisponible.toString() })
        assertEquals(setOf("A1", "A2", "B1"), f.lotesVisibles.map { it.numeroLote }.toSet())
        // Each of the three entries makes one kardex row.
        assertEquals(3, f.kardex.content.size)
        vm.cambiarTab(InventarioTab.KARDEX)
        assertEquals(InventarioTab.KARDEX, vm.uiState.value.ficha!!.tab)
        // With only three lots, page index 1 is expected to be empty.
        vm.cargarPaginaLotes(1)
        assertTrue(vm.ficha { it.lotes.number == 1 && !it.lotesLoading }.lotes.content.isEmpty())
    }

    @Test
    fun `INV-05 consumos de un lote y de donde vino`(): Unit = runBlocking {
        val id = bodega("CEN")
        entrada(id, "5", "A1")
        // Removes 2 of the 5 units as MERMA, so the single lot has one consumption.
        koin.koin.get<InventarioRepository>().ajusteNegativo(UUID.randomUUID().toString(),
            AjusteInventarioRequest(7, id, Decimal("2"), motivoConsumo = "MERMA"))
        val (vm, f) = fichaAbierta()
        val lote = f.lotesVisibles.single()
        vm.abrirConsumos(lote.id)
        val consumo = vm.ficha { it.consumos?.data != null }.consumos!!.data!!.single()
        assertEquals("2" to "MERMA", consumo.cantidadConsumida.toString() to consumo.motivoConsumo)
        vm.abrirReferencia(lote.id)
        val ref = vm.ficha { it.referencia?.data != null }.referencia!!.data!!
        // The lot's origin must be the positive adjustment that created it.
        assertEquals("Ajuste positivo de inventario", ref.descripcion)
    }

    @Test
    fun `INV-06 cambia la fecha de vencimiento y el numero de un lote`(): Unit = runBlocking {
        entrada(bodega("CEN"), "5", "A1", "2030-01-01")
        val (vm, f) = fichaAbierta()
        vm.abrirEditarVencimiento(f.lotesVisibles.single())
        vm.cambiarFechaVencimiento(LocalDate(2031, 6, 30))
        // The trailing space must be trimmed; the wait below only matches L-99.
        vm.cambiarNumeroLote("L-99 ")
        vm.guardarVencimiento()
        val lote = vm.ficha { it.editarVencimiento == null && it.lotesVisibles.singleOrNull()?.numeroLote == "L-99" }.lotesVisibles.single()
        // take(10) keeps just the yyyy-MM-dd part, whatever may follow it.
        assertEquals("2031-06-30", lote.fechaVencimiento?.take(10))
    }

    @Test
    fun `INV-05 INV-06 en la ficha pintada, Origen, Consumos y Editar vencimiento llegan al backend`() {
        // Data setup and the sheet load run outside the Compose runner; the view model already
        // holds the open sheet when the screen is rendered.
        val (vm, lote) = runBlocking {
            val id = bodega("CEN")
            entrada(id, "5", "A1")
            koin.koin.get<InventarioRepository>().ajusteNegativo(UUID.randomUUID().toString(),
                AjusteInventarioRequest(7, id, Decimal("2"), motivoConsumo = "MERMA"))
            fichaAbierta().let { (vm, f) -> vm to f.lotesVisibles.single() }
        }
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { InventarioScreen(vm) { true } } }
            waitUntil(timeoutMillis = 30_000) { onAllNodes(androidx.compose.ui.test.hasText("Origen")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Origen").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodes(androidx.compose.ui.test.hasText("Ajuste positivo de inventario")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Cerrar").performClick()
            onNodeWithText("Consumos").performClick()
            // substring = true because MERMA appears inside a longer text.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(androidx.compose.ui.test.hasText("MERMA", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Cerrar").performClick()
            onNodeWithText("Editar vencimiento").performClick()
            onNodeWithText("Elegir fecha").performClick()
            // Accepts the picker without choosing a day, so the saved expiry is the picker's
            // default date.
            onNodeWithText("Aceptar").performClick()
            onNodeWithText("Guardar").performClick()
            waitUntil(timeoutMillis = 30_000) { vm.uiState.value.ficha?.let { it.editarVencimiento == null && it.lotesVisibles.singleOrNull()?.fechaVencimiento != null } == true }
        }
        // The assertion requires that default to equal the state's hoy, compared on the yyyy-MM-dd
        // part.
        assertEquals(vm.uiState.value.hoy.toString(), vm.uiState.value.ficha!!.lotesVisibles.single { it.id == lote.id }.fechaVencimiento?.take(10))
    }

    @Test
    fun `BOD-03 desactiva y reactiva una bodega, pero no la principal`(): Unit = runBlocking {
        // CEN is created first; the error below shows the backend treats it as the main warehouse.
        val principal = bodega("CEN"); val norte = bodega("NOR")
        val vm = koin.koin.get<BodegasViewModel>()
        vm.cargarSiEsNecesario()
        withTimeout(30_000) { vm.uiState.first { it.items.size == 2 } }
        // Waits until no action is in progress and the warehouse has the expected activo flag,
        // then until no writes are pending.
        suspend fun activa(id: Long, activo: Boolean) = withTimeout(30_000) {
            vm.uiState.first { s -> s.accionEnCursoId == null && s.items.single { it.id == id }.activo == activo }
                .also { EscriturasEnCurso.cuenta.first { it == 0 } }
        }
        vm.pedirDesactivar(principal)
        vm.confirmar()
        // The rejection shows in the confirmation dialog once the action ends.
        val error = withTimeout(30_000) { vm.uiState.first { it.confirmar?.error != null && it.accionEnCursoId == null } }
        assertEquals("No se puede desactivar la bodega principal", error.confirmar!!.error)
        // Lets the failed write settle before closing the dialog and starting the next action.
        EscriturasEnCurso.cuenta.first { it == 0 }
        vm.cerrarConfirmar()
        vm.pedirDesactivar(norte)
        vm.confirmar()
        // A successful deactivation also closes the confirmation dialog.
        assertEquals(null, activa(norte, false).confirmar)
        vm.activar(norte)
        activa(norte, true)
    }
}
