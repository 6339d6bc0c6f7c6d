/*
 * Integration tests for loans and company data, run against an in-process Ktor backend on a free
 * local port. Before each test, arrancar seeds the Backend and builds a separate Koin graph with
 * the money-source, client, employee, user, loan and company modules. It then logs in as the
 * administrator. Helpers write money sources straight into the Backend and read their balances
 * back from it. quieto waits for PrestamosViewModel to go idle, and registrar chains the creation
 * dialog steps in their required order. Each test then drives a view model and checks both its
 * state and the Backend's stored data.
 */
package com.gartadex.TiendaAppSaaS.administracion

import com.gartadex.TiendaAppSaaS.core.designsystem.TemaEmpresa
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.empleados.di.empleadoModule
import com.gartadex.TiendaAppSaaS.feature.empresa.di.empresaModule
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaDetalle
import com.gartadex.TiendaAppSaaS.feature.empresa.model.RegimenFiscal
import com.gartadex.TiendaAppSaaS.feature.empresa.ui.EmpresaViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.prestamos.di.prestamoModule
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.ui.PrestamosViewModel
import com.gartadex.TiendaAppSaaS.feature.usuarios.di.usuarioModule
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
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

/** Préstamos (registrar, abonar, anular, editar, incobrable, exportar) y datos de la empresa contra el backend de prueba. */
@Timeout(120)
class PrestamosEmpresaTest {
    /**
     * A fresh temporary directory from JUnit for each test, used only for the session properties
     * file here.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Seeding happens before the server starts, so no request sees an empty Backend.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }
        servidor.start(wait = false)
        // The port is known only after binding because port 0 was requested; it is used for the
        // client base URL.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), fuentesDineroModule, clienteModule, empleadoModule,
                usuarioModule, prestamoModule, empresaModule)
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            // Waits only for permissions; none of these tests needs userInfo before starting.
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /** Una fuente con saldo inicial. */
    private fun fuente(saldo: Int): Long = b.empresa(1).coleccion("fuentes-dinero")
        .crear(JsonObject(emptyMap()).con("nombre" to "Caja", "activa" to true, "tipo" to "CAJA_OPERATIVA")).long("id")!!.also {
            // The SALDO_INICIAL movement, linked to the id just created, gives the source its
            // opening balance; fuente(1000) makes saldo report "1000.00" before any loan.
            b.empresa(1).coleccion("movimientos-fuente").crear(JsonObject(emptyMap()).con("fuenteDineroId" to it, "tipoMovimiento" to "SALDO_INICIAL", "monto" to saldo))
        }

    /**
     * Reads the balance from the Backend, independent of the view model; toPlainString avoids
     * exponent notation, so results compare as strings such as "500.00".
     */
    private fun saldo(fuente: Long) = b.empresa(1).saldoFuente(fuente).toPlainString()

    private suspend fun quieto(vm: PrestamosViewModel) {
        // Every loading and submitting flag must be false and no counterparty load may be pending
        // before the next action.
        vm.uiState.cuando {
            !it.isLoading && !it.isDetalleLoading && !it.isSubmitting && !it.isCargandoFuentes && !it.isCreandoPersona && !it.isKpisLoading &&
                it.cargandoContrapartes.isEmpty()
        }
        // After the flags clear, an extra fixed 200 ms pause is taken before the caller continues.
        delay(200)
    }

    /** PRE-03/PRE-05: registra un préstamo por cobrar de 500 a una persona nueva, desembolsado desde [fuenteId]. */
    private suspend fun registrar(vm: PrestamosViewModel, fuenteId: Long?, tipo: TipoPrestamo = TipoPrestamo.COBRAR) {
        // Starts from idle, so opening the create panel does not overlap pending loads.
        quieto(vm)
        vm.abrirCrear()
        quieto(vm)
        vm.setTipoPrestamo(tipo)
        // The nanoTime suffix makes each person distinct, since one test calls registrar twice.
        vm.crearPersona("Ana López ${System.nanoTime()}", "5555-1234")
        // Waits until the newly created person is set as the form's counterparty.
        vm.uiState.cuando { it.form.contraparteId != null }
        quieto(vm)
        // 50_000 cents is 500.00; afectaCaja is true only when a source is given, so registrar(vm,
        // null) leaves every balance untouched.
        vm.updateForm { copy(montoCents = 50_000, afectaCaja = fuenteId != null, fuenteDineroId = fuenteId) }
        // intentarGuardar only opens the confirmation dialog; the loan is sent by
        // confirmarRegistro.
        vm.intentarGuardar()
        vm.uiState.cuando { it.mostrarDialogConfirmacion }
        vm.confirmarRegistro()
        // The panel switches to DETALLE with the new loan once it is saved.
        vm.uiState.cuando { it.panelMode == PrestamoPanelMode.DETALLE && it.detalle != null }
        quieto(vm)
    }

    @Test
    fun `PRE-01 registra un prestamo, lo desembolsa de la fuente y lo lista con su resumen`() = runBlocking {
        val caja = fuente(1000)
        val vm = koin.koin.get<PrestamosViewModel>()
        // This test loads the list first, so the later wait can see it refreshed with the new
        // loan.
        vm.cargarSiEsNecesario()
        registrar(vm, caja)
        val d = vm.uiState.value.detalle!!
        assertEquals("PENDIENTE", d.estadoPago)
        assertEquals("500.00", d.saldoPendiente.toFixed(2))
        // 1000 minus the 500 disbursed leaves 500.00 in the source.
        assertEquals("500.00", saldo(caja))
        // The list and KPIs refresh asynchronously after registering, so this waits until both
        // include the loan.
        val s = vm.uiState.cuando { it.cargado && it.page.content.size == 1 && it.kpis?.conteoCobrar == 1L }
        assertEquals("500.00", s.kpis!!.totalPorCobrar.toFixed(2))
        assertEquals(d.numeroPrestamo, s.page.content.single().numeroPrestamo)
    }

    @Test
    fun abonarSaldarYAnularUnAbonoMuevenElSaldo() = runBlocking {
        val caja = fuente(1000)
        val vm = koin.koin.get<PrestamosViewModel>()
        registrar(vm, caja)
        // PRE-06: un abono de 200 entra a la caja.
        vm.abrirRegistrarAbono()
        quieto(vm)
        // 20_000 cents is 200.00 paid back into caja.
        vm.updateAbonoForm { it.copy(montoCents = 20_000, afectaCaja = true, fuenteDineroId = caja) }
        vm.registrarAbono()
        vm.uiState.cuando { it.abonoAConfirmar != null }
        vm.confirmarAbono()
        // Waits for the partial state: 500 − 200 leaves 300.00 pending, and caja goes from 500 to
        // 700.00.
        var s = vm.uiState.cuando { it.detalle?.estadoPago == "PARCIAL" }
        assertEquals("300.00", s.detalle!!.saldoPendiente.toFixed(2))
        assertEquals("700.00", saldo(caja))
        // PRE-07: anular el abono lo devuelve.
        quieto(vm)
        // single() asserts that the 200 payment is the only one.
        vm.abrirDialogAnularAbono(s.detalle!!.abonos.single())
        vm.confirmarAnularAbono()
        // Annulling returns the loan to PENDIENTE; the payment stays listed with anulado set, and
        // caja drops back to 500.00.
        s = vm.uiState.cuando { it.detalle?.estadoPago == "PENDIENTE" }
        assertTrue(s.detalle!!.abonos.single().anulado)
        assertEquals("500.00", saldo(caja))
        // PRE-06: saldar el total.
        quieto(vm)
        vm.abrirRegistrarAbono()
        quieto(vm)
        // This payment does not affect cash, so caja is unchanged.
        vm.updateAbonoForm { it.copy(afectaCaja = false) }
        // saldarTotal is expected to fill in the whole pending amount, since the result must be
        // PAGADO with 0.00 left.
        vm.saldarTotal()
        vm.uiState.cuando { it.abonoAConfirmar != null }
        vm.confirmarAbono()
        s = vm.uiState.cuando { it.detalle?.estadoPago == "PAGADO" }
        assertEquals("0.00", s.detalle!!.saldoPendiente.toFixed(2))
    }

    @Test
    fun editarMarcarIncobrableYAnularUnPrestamo() = runBlocking {
        val caja = fuente(1000)
        val vm = koin.koin.get<PrestamosViewModel>()
        // With no cash source and no payments, the amount is expected to remain editable.
        registrar(vm, null)
        // PRE-04: sin abonos ni caja el monto se puede cambiar.
        vm.abrirEditar()
        vm.uiState.cuando { it.prestamoEnEdicion != null }
        assertTrue(vm.uiState.value.editForm.puedeEditarMonto)
        vm.updateEditForm { it.copy(montoCents = 80_000, nota = "Plazo de un mes") }
        vm.guardarEdicion()
        // 80_000 cents must show up as a loan amount of 800.00.
        var s = vm.uiState.cuando { it.detalle?.monto?.toFixed(2) == "800.00" }
        assertEquals("Plazo de un mes", s.detalle!!.nota)
        // PRE-08: incobrable y de vuelta.
        quieto(vm)
        // The same dialog toggles the state: the first confirmation marks the loan INCOBRABLE, and
        // the second returns it to PENDIENTE.
        vm.abrirDialogIncobrable()
        vm.confirmarIncobrable()
        vm.uiState.cuando { it.detalle?.estadoPago == "INCOBRABLE" }
        quieto(vm)
        vm.abrirDialogIncobrable()
        vm.confirmarIncobrable()
        vm.uiState.cuando { it.detalle?.estadoPago == "PENDIENTE" }
        // PRE-08: anular un préstamo que salió de caja devuelve el desembolso.
        quieto(vm)
        // A second loan, this time from caja: 1000 − 500 = 500.00.
        registrar(vm, caja)
        assertEquals("500.00", saldo(caja))
        vm.abrirDialogAnular()
        vm.confirmarAnular()
        // After annulling, the panel closes and the dialog state clears; caja gets its 500 back,
        // reaching 1000.00.
        s = vm.uiState.cuando { it.panelMode == PrestamoPanelMode.NONE && it.anular == null }
        assertEquals("1000.00", saldo(caja))
        // Two loans exist here, so the highest id selects the one just annulled; its stored estado
        // must read false.
        assertEquals(false, b.empresa(1).coleccion("prestamos").todos().maxBy { it.long("id")!! }["estado"].toString().toBoolean())
    }

    @Test
    fun `PRE-02 exportar prestamos da una hoja de calculo`() = runBlocking {
        val vm = koin.koin.get<PrestamosViewModel>()
        registrar(vm, null)
        vm.exportar(ExportFormato.EXCEL)
        // Waits up to 30 s for the first exported file emitted by archivoExportado.
        val archivo = withTimeout(30_000) { vm.archivoExportado.first() }
        assertTrue(archivo.nombre.endsWith(".xlsx"))
        // An .xlsx file is a ZIP container, and ZIP data begins with the bytes "PK".
        assertEquals("PK", String(archivo.contenido.copyOfRange(0, 2)))
    }

    @Test
    fun `EMPR-01 EMPR-02 EMPR-03 edita los datos y el horario de la empresa`() = runBlocking<Unit> {
        val vm = koin.koin.get<EmpresaViewModel>()
        vm.cargarSiEsNecesario()
        // EMPR-01
        var s = vm.uiState.cuando { it.perfil != null && !it.isLoading }
        // Values from the seeded company profile.
        assertEquals("Mi Tienda", s.perfil!!.nombreComercial)
        assertEquals(true, s.perfil!!.estado)
        // EMPR-02/03/05
        vm.abrir(EmpresaDetalle.EDITAR)
        vm.updateForm {
            // Lower-case colour, an enum tax regime and a Monday-to-Friday day set go in; the next
            // assertions show what the saved profile returns for each.
            it.copy(nombreComercial = "Tienda Ana", nit = "1234567-8", regimenFiscal = RegimenFiscal.PEQUENO_CONTRIBUYENTE, colorSeed = "#1e88e5",
                horarioRestringido = true, horarioInicio1 = "08:00", horarioFin1 = "18:00", horarioDias = setOf(1, 2, 3, 4, 5))
        }
        vm.intentarGuardar()
        // Waits for the panel to return to INFO with the new name, which shows the save
        // round-tripped.
        s = vm.uiState.cuando { it.detalle == EmpresaDetalle.INFO && it.perfil?.nombreComercial == "Tienda Ana" }
        assertEquals("1234567-8", s.perfil!!.nit)
        // The enum PEQUENO_CONTRIBUYENTE is expected back as the string "PEQUEÑO_CONTRIBUYENTE",
        // and "#1e88e5" as "#1E88E5".
        assertEquals("PEQUEÑO_CONTRIBUYENTE", s.perfil!!.regimenFiscal)
        assertEquals("#1E88E5", s.perfil!!.colorSeed)
        assertEquals(listOf(1, 2, 3, 4, 5), s.perfil!!.horarioDias)
        // The schedule is stored in its own Backend document; the value is a JSON string, so its
        // quotes are trimmed before comparing.
        assertEquals("08:00", b.empresa(1).documento("horario-servicio")!!["horarioInicio1"].toString().trim('"'))
        // Un NIT vacío lo borra.
        vm.abrir(EmpresaDetalle.EDITAR)
        vm.updateForm { it.copy(nit = "") }
        vm.intentarGuardar()
        // An empty NIT must come back as null while the other fields stay as saved.
        s = vm.uiState.cuando { it.detalle == EmpresaDetalle.INFO && it.perfil?.nit == null && !it.isLoading }
        assertEquals("Tienda Ana", s.perfil!!.nombreComercial)
        // La sesión refrescada trae el color guardado: la previsualización se limpia.
        withTimeout(30_000) { TemaEmpresa.color.first { it == null } }
        assertEquals("#1E88E5", withTimeout(30_000) { koin.koin.get<AuthRepository>().sesion.first { it?.colorSeed != null } }!!.colorSeed)
    }
}
