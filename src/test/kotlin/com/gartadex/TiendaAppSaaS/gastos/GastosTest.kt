/*
 * Tests expenses against a seeded in-process backend, both through GastosViewModel and through the
 * repository. Setup logs in against a fresh backend on a free port and binds only the money source
 * repository by hand next to the expense module. Test data is written straight into the backend's
 * store with fila, and balances and stock are read back from it to check side effects. View model
 * calls are always separated by quieto, which waits for every loading flag to clear, because
 * background loads block writes while they run.
 */
package com.gartadex.TiendaAppSaaS.gastos

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.api.FuenteDineroApiService
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.repository.FuenteDineroRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.ConsumoInternoItemRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarConsumoInternoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.di.gastoModule
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoRepository
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastoFiltroTab
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.PagoFormItem
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.saldoFuente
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
import kotlin.test.assertNull
import kotlin.test.assertTrue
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
import org.koin.dsl.module

/** Gastos (registrar con pagos por fuente, editar, anular, exportar, consumo interno) contra el backend de prueba. */
@Timeout(120)
class GastosTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * Kept as a field so tests can seed rows and read balances and stock directly from the same
     * store the server uses.
     */
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }
        servidor.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // Only the money source repository is bound, built by hand, with its dependency taken from
        // the other modules.
        val fuentes = module { single<FuenteDineroRepository> { FuenteDineroRepositoryImpl(FuenteDineroApiService(get())) } }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), fuentes, gastoModule)
        }
        runBlocking {
            // Unlike the other suites only the wait for permissions is bounded here; the login
            // call itself has no timeout.
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        // Koin is closed before the server, which gets 100 ms of grace and at most 1000 ms to
        // stop.
        servidor.stop(100, 1000)
    }

    /**
     * Works on any StateFlow; withTimeout throws after 30 seconds if no state matches.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Inserts a row into company 1's collection from the given pairs and returns its generated id;
     * the !! throws if no id comes back.
     */
    private fun fila(coleccion: String, vararg pares: Pair<String, Any?>): Long =
        b.empresa(1).coleccion(coleccion).crear(JsonObject(emptyMap()).con(*pares)).long("id")!!

    /** Una fuente con saldo inicial. */
    private fun fuente(nombre: String, saldo: Int): Long = fila("fuentes-dinero", "nombre" to nombre, "activa" to true).also {
        // The balance is seeded as an initial movement row for the new source rather than a field
        // on the source.
        fila("movimientos-fuente", "fuenteDineroId" to it, "tipoMovimiento" to "SALDO_INICIAL", "monto" to saldo)
    }

    /**
     * Plain two-decimal text, for example "350.00" after paying 150.00 from 500.
     */
    private fun saldo(fuente: Long) = b.empresa(1).saldoFuente(fuente).toPlainString()

    /** Las cargas en segundo plano toman el guard de escritura del ViewModel: se espera a que acaben. */
    private suspend fun quieto(vm: GastosViewModel) {
        vm.uiState.cuando { !it.isLoading && !it.isDetalleLoading && !it.isCargandoCuentas && !it.isCargandoFuentes && !it.isLoadingEdicion }
        // The flags can clear while the guard is still held, so a short pause follows before the
        // next write.
        delay(200)
    }

    /** Abre el formulario y registra un gasto de cuenta 101 pagado con [pagos]. */
    private suspend fun registrar(vm: GastosViewModel, vararg pagos: PagoFormItem) {
        quieto(vm)
        vm.abrirCrear()
        quieto(vm)
        vm.seleccionarCuenta(1, "Gastos de operación", 101, "Servicios básicos")
        vm.updateForm { it.copy(descripcion = "Luz de mayo", pagos = pagos.toList()) }
        // Saving a new expense first moves to a confirmation step; only confirmarRegistro sends
        // it.
        vm.intentarGuardar()
        vm.uiState.cuando { it.isConfirmando }
        vm.confirmarRegistro()
    }

    @Test
    fun `GAS-01 GAS-03 GAS-07 registra con pagos en dos fuentes, baja sus saldos y lo lista y muestra`() = runBlocking<Unit> {
        val caja = fuente("Caja chica", 500)
        val banco = fuente("Banco", 1000)
        val vm = koin.koin.get<GastosViewModel>()
        vm.cargarSiEsNecesario()
        // 15000 cents is 150.00 from the 500 fund and 25050 cents is 250.50 from the 1000 bank,
        // 400.50 in total.
        registrar(vm, PagoFormItem(caja, "Caja chica", montoCents = 15000), PagoFormItem(banco, "Banco", montoCents = 25050))
        val detalle = vm.uiState.cuando { it.panelMode == GastoPanelMode.DETALLE && it.detalle != null }.detalle!!
        assertEquals("400.50", detalle.montoTotal.toFixed(2))
        assertEquals("Servicios básicos", detalle.cuentaContableNombre)
        assertEquals(2, detalle.pagosSeguros.size)
        assertEquals("350.00", saldo(caja))
        assertEquals("749.50", saldo(banco))
        // The list must contain exactly this expense.
        assertEquals(listOf(detalle.codigo), vm.uiState.cuando { it.page.content.isNotEmpty() }.page.content.map { it.codigo })
        quieto(vm)
        vm.cambiarTab(GastoFiltroTab.ESPECIE)
        // The in-kind tab filters by type; this expense was paid in money, so the page must come
        // back empty.
        vm.uiState.cuando { it.filtroTab.tipo != null && !it.isLoading && it.page.content.isEmpty() }
        quieto(vm)
        vm.cerrarPanel()
        // Reopening the expense from its id must bring its detail back.
        vm.seleccionar(detalle.id)
        assertEquals("Luz de mayo", vm.uiState.cuando { it.detalle?.id == detalle.id }.detalle!!.descripcion)
    }

    @Test
    fun `GAS-03 sin saldo suficiente el gasto no se registra`() = runBlocking<Unit> {
        val caja = fuente("Caja chica", 100)
        val vm = koin.koin.get<GastosViewModel>()
        // 20000 cents is 200.00, more than the 100 in the source.
        registrar(vm, PagoFormItem(caja, "Caja chica", montoCents = 20000))
        assertEquals("Saldo insuficiente en Caja chica", vm.uiState.cuando { it.errorFormulario != null }.errorFormulario)
        // The refused expense leaves the balance untouched.
        assertEquals("100.00", saldo(caja))
    }

    @Test
    fun `GAS-04 GAS-05 GAS-02 edita, exige motivo, anula devolviendo el saldo y exporta`() = runBlocking<Unit> {
        val caja = fuente("Caja chica", 500)
        val vm = koin.koin.get<GastosViewModel>()
        // Pays 100.00, leaving 400.00 in the fund until the void below.
        registrar(vm, PagoFormItem(caja, "Caja chica", montoCents = 10000))
        val id = vm.uiState.cuando { it.detalle != null }.detalle!!.id
        quieto(vm)
        vm.abrirEditar()
        vm.uiState.cuando { it.gastoEnEdicion != null }
        quieto(vm)
        vm.seleccionarCuenta(1, "Gastos de operación", 102, "Alquiler")
        vm.updateForm { it.copy(descripcion = "Alquiler local") }
        // When editing, the save goes straight to the detail with no confirmation step, so the
        // test waits for DETALLE directly.
        vm.intentarGuardar()
        val editado = vm.uiState.cuando { it.panelMode == GastoPanelMode.DETALLE && it.detalle?.descripcion == "Alquiler local" }.detalle!!
        assertEquals("Alquiler", editado.cuentaContableNombre)
        // The edit is recorded as an account change that keeps the previous account's name.
        assertEquals("Servicios básicos", editado.cambiosCuentaSeguros.single().cuentaAnteriorNombre)

        quieto(vm)
        vm.abrirAnular()
        vm.confirmarAnulacion()
        // The empty-motive error is read straight from value, right after the call, without
        // waiting.
        assertEquals("El motivo es obligatorio", vm.uiState.value.anular?.motivoError)
        vm.updateMotivoAnulacion("Registrado por error")
        vm.confirmarAnulacion()
        assertEquals("ANULADO", vm.uiState.cuando { it.detalle?.estado == "ANULADO" }.detalle!!.estado)
        // Voiding returns the 100.00 paid, back to 500.00.
        assertEquals("500.00", saldo(caja))
        // The edit kept the same expense rather than creating another.
        assertEquals(id, editado.id)

        quieto(vm)
        vm.exportar(ExportFormato.PDF)
        val archivo = withTimeout(30_000) { vm.archivoExportado.first() }
        // The first four bytes must be the PDF header.
        assertEquals("%PDF", String(archivo.contenido.copyOf(4)))
    }

    @Test
    fun `GAS-04 GAS-03 la edición que llega después de abrir un alta no llena el formulario nuevo`() = runBlocking<Unit> {
        val caja = fuente("Caja chica", 500)
        val vm = koin.koin.get<GastosViewModel>()
        registrar(vm, PagoFormItem(caja, "Caja chica", montoCents = 10000))
        vm.uiState.cuando { it.detalle != null }
        quieto(vm)
        // Editar, cancelar y abrir un alta antes de que llegue el gasto a editar.
        vm.abrirEditar()
        vm.cancelarFormulario()
        vm.abrirCrear()
        quieto(vm)
        // After the waits, any late edit load has had time to arrive; the state must still be a
        // clean creation form.
        val s = vm.uiState.value
        assertEquals(GastoPanelMode.CREAR, s.panelMode)
        assertNull(s.gastoEnEdicion)
        assertEquals("", s.form.descripcion)
    }

    @Test
    fun `GAS-06 consumo interno da salida al stock a su costo y al anularse vuelve`() = runBlocking<Unit> {
        // A main warehouse and a product are written straight into the store.
        val bodega = fila("bodegas", "nombre" to "Sala", "esPrincipal" to true)
        val producto = fila("productos", "nombre" to "Café")
        // Ten units enter at a cost of 2.50 each.
        b.empresa(1).entradaStock(producto, bodega, BigDecimal("10"), BigDecimal("2.50"), "COMPRA", null, "admin")
        val repo = koin.koin.get<GastoRepository>()
        // The seeded reasons must include MERMA, used below.
        assertTrue(repo.listarMotivosConsumoInterno().any { it.codigo == "MERMA" })
        // Four units at 2.50 cost give an in-kind expense of 10.00 and leave 6 in stock.
        val gasto = repo.registrarConsumoInterno("k1", RegistrarConsumoInternoRequest("MERMA",
            items = listOf(ConsumoInternoItemRequest(producto, "Café", cantidad = Decimal("4")))))
        assertEquals("ESPECIE", gasto.tipoGasto)
        assertEquals("10.00", gasto.montoTotal.toFixed(2))
        // compareTo ignores scale, so 6 and 6.00 count as equal.
        assertEquals(0, BigDecimal("6").compareTo(b.empresa(1).existencia(producto, bodega)))
        repo.anularGasto("k2", gasto.id, com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.AnularGastoRequest("Error"))
        // Voiding the expense puts the four units back, returning stock to 10.
        assertEquals(0, BigDecimal("10").compareTo(b.empresa(1).existencia(producto, bodega)))
    }
}
