/*
 * Runs cash-turn flows end to end against an in-process stub backend, served by a Ktor CIO server
 * on a free local port, with a Koin application wiring the real network, session, cash,
 * supervision, report and printing modules to it. arrancar seeds the backend, starts the server,
 * builds Koin with files under the per-test temp folder and logs in. cerrar clears the ticket
 * folder, closes Koin and stops the server. Most tests first call abrirTurno, which creates one
 * station and opens a turn counted at Q200, then drive view models and wait on their StateFlows
 * through cuando. Assertions read either view-model state or the Backend object directly.
 */
package com.gartadex.TiendaAppSaaS.caja

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.AuthPreferences
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.impresion.ConfiguracionImpresoraViewModel
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.PreferenciasImpresora
import com.gartadex.TiendaAppSaaS.desktop.impresion.SistemaImpresion
import com.gartadex.TiendaAppSaaS.desktop.impresion.desktopImpresionModule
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
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ModoConexion
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.RolImpresora
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasViewModel
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.di.consolidadoDiaModule
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui.AvisoPdf
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui.ConsolidadoDiaViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui.FuentesViewModel
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.di.movimientoFuenteModule
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.di.supervisionTurnoModule
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DestinoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui.SupervisionTurnoViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.lang.reflect.Proxy
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Entrar, supervisar, cerrar (admin, con salida de sesión e impresión) y reportes de turnos de caja. */
@Timeout(120)
class CajaTurnoTest {
    /**
     * JUnit gives each test a fresh folder, so each test starts with its own sesion.properties and
     * impresora.properties files.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    /**
     * Any method call on this proxy throws with the method's name, so a test fails at once if a
     * flow here reaches FelRepository; it is bound as a Koin single below.
     */
    private val sinFel = Proxy.newProxyInstance(FelRepository::class.java.classLoader, arrayOf(FelRepository::class.java)) { _, m, _ ->
        error("no usado: ${m.name}")
    } as FelRepository

    @BeforeTest
    fun arrancar() {
        // Set before Koin starts, so the value is already in place when the desktop modules are
        // created.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Port 0 in both the config and embeddedServer lets the OS pick a free port; the backend
        // is seeded before it starts serving.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // The real port is only known after start, so it is read from the first resolved connector
        // (a suspend call, hence runBlocking) and put into the API base URL.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), fuentesDineroModule, movimientoFuenteModule,
                configuracionVentasModule, aperturaCajaModule, cajasFisicasModule, supervisionTurnoModule, consolidadoDiaModule,
                desktopImpresionModule, module {
                    single { sinFel }
                    // PreferenciasImpresora and EtiquetadoraDesktop are given the same
                    // impresora.properties path inside the per-test folder.
                    single { PreferenciasImpresora(carpeta.resolve("impresora.properties")) }
                    single { EtiquetadoraDesktop(carpeta.resolve("impresora.properties")) }
                })
        }
        // Every test begins with a logged-in session.
        runBlocking { entrar() }
    }

    /**
     * Logs in with remember = true, then waits, within 30 s overall, until the session publishes
     * non-empty permissions and then non-empty roles; without these waits a test could act while
     * the session is still empty.
     */
    private suspend fun entrar() = withTimeout(30_000) {
        val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
        koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
        koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
        koin.koin.get<SessionManager>().roles.first { it.isNotEmpty() }
    }

    @AfterTest
    fun cerrar() {
        // SistemaImpresion.carpetaTickets is not under the temp folder, so it is deleted
        // explicitly; the server stops last with a 100 ms grace period and a 1000 ms timeout.
        SistemaImpresion.carpetaTickets.toFile().deleteRecursively()
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Returns the first state that satisfies condicion, checking the current value first because a
     * StateFlow always holds one; after 30 s it fails with the last observed value in the message.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S =
        withTimeoutOrNull(30_000) { first(condicion) } ?: error("Estado no alcanzado: $value")

    /** Estación fija de este equipo y un turno abierto en ella con Q200 (como en CajaTest). */
    private suspend fun abrirTurno(modo: String = "FIJO"): AperturaCajaViewModel {
        // Creates station C-1 "Caja 1" in the given mode. For FIJO it binds this device, which is
        // why it waits for a non-blank dispositivoUuid; for other modes that wait passes at once.
        val cajas = koin.koin.get<CajasFisicasViewModel>()
        cajas.cargarSiEsNecesario()
        cajas.uiState.cuando { it.cargado }
        cajas.abrirCrear()
        cajas.updateForm { it.copy(codigo = "C-1", nombre = "Caja 1", modoDispositivo = modo) }
        if (modo == "FIJO") cajas.pedirUsarEsteEquipo()
        cajas.uiState.cuando { it.form.dispositivoUuid.isNotBlank() || modo != "FIJO" }
        cajas.guardar()
        cajas.uiState.cuando { s -> s.items.any { it.nombre == "Caja 1" } }
        // Logs in again after the station is saved; for FIJO it then waits for stored preferences
        // to report deviceMode "POS" before opening the turn.
        entrar()
        if (modo == "FIJO") koin.koin.get<AuthPreferences>().state.cuando { it.deviceMode == "POS" }
        val vm = miCaja()
        // single() fails unless exactly one station is listed, which holds because only C-1 was
        // created.
        val caja = vm.uiState.cuando { it.cajas.isNotEmpty() }.cajas.single()
        vm.iniciarAbrir(caja)
        vm.uiState.cuando { it.preparacion != null }
        // The opening count is 10_000 with quantity 2, i.e. 20_000 in hundredths; this is the Q200
        // that later shows as montoCierreCalculado 200.00.
        vm.actualizarConteoApertura(10_000, 2)
        vm.usarConteoApertura()
        vm.intentarAbrirCaja()
        // Waits for both an active turn and the end of submission, so callers read a settled
        // aperturaActiva.
        vm.uiState.cuando { it.aperturaActiva != null && !it.isSubmitting }
        return vm
    }

    /**
     * Each call asks Koin for AperturaCajaViewModel, marks the main cash screen as available and
     * triggers loading; tests use it both inside abrirTurno and after it.
     */
    private fun miCaja() = koin.koin.get<AperturaCajaViewModel>().also { it.setCajaPrincipalDisponible(true); it.cargarSiEsNecesario() }

    /** Cuenta Q200 exactos en el cierre y lo confirma hasta el comprobante. */
    private suspend fun AperturaCajaViewModel.cerrarContando(admin: Boolean, motivo: String = "", embebido: Boolean = false) {
        // iniciarCerrar must return true for the close to proceed. The count mirrors the opening
        // (10_000 × 2), so the counted cash equals the expected Q200.
        assertTrue(iniciarCerrar(admin, embebido))
        uiState.cuando { it.resumenCierre != null }
        actualizarConteoCierre(10_000, 2)
        usarConteoCierre()
        // Only an admin close sends a reason; CAJ-09 shows that confirmation is refused while it
        // is empty.
        if (admin) updateMotivoAdmin(motivo)
        solicitarConfirmacionCierre()
        // The close form is passed as the failure message, so a blocked confirmation shows why it
        // was blocked.
        assertTrue(uiState.value.mostrarConfirmarCierre, uiState.value.formCerrar.toString())
        confirmarCierre()
        uiState.cuando { it.pasoCierre == PasoCierre.EXITO }
    }

    @Test
    fun `CAJ-03 CPR-11 entra desde Mi caja a su caja abierta y empieza el cierre desde ella`() = runBlocking<Unit> {
        // The turn is opened in FIJO mode; entrarCajaPropia must return that same turn id and
        // switch the screen to CAJA_PRINCIPAL.
        val turno = abrirTurno().uiState.value.aperturaActiva!!
        val vm = miCaja()
        assertEquals(turno.id, vm.entrarCajaPropia())
        assertEquals(MiCajaPantalla.CAJA_PRINCIPAL, vm.uiState.value.pantalla)
        assertEquals(turno.id, vm.uiState.cuando { it.aperturaActiva != null }.aperturaActiva!!.id)
        // With embebido = true the close stays inside the cash screen, so pantalla remains
        // CAJA_PRINCIPAL while the summary loads; cancelarCierre then clears cierreEmbebido.
        assertTrue(vm.iniciarCerrar(admin = false, embebido = true)) // lo que hace onCerrarCaja
        val s = vm.uiState.cuando { it.resumenCierre != null }
        assertEquals(MiCajaPantalla.CAJA_PRINCIPAL, s.pantalla)
        // The expected close amount is just the Q200 float, because no sales were made in this
        // turn.
        assertEquals("200.00", s.resumenCierre!!.montoCierreCalculado.toFixed(2))
        vm.cancelarCierre()
        assertTrue(!vm.uiState.value.cierreEmbebido)
    }

    @Test
    fun `CAJ-10 SUP-02 SUP-03 supervisa el turno en vivo, abre su detalle y entra a la caja`() = runBlocking<Unit> {
        val turno = abrirTurno(modo = "FLEXIBLE").uiState.value.aperturaActiva!! // supervisar no se hace desde un puesto POS
        val vm = miCaja()
        val caja = vm.uiState.cuando { it.cajas.isNotEmpty() }.cajas.single()
        // puedeVerTurno must allow the logged-in admin to view the turn; with conSupervision =
        // true, the screen moves to SUPERVISION carrying the turn's id.
        assertTrue(vm.puedeVerTurno(caja))
        vm.verTurno(caja, conSupervision = true)
        assertEquals(MiCajaPantalla.SUPERVISION, vm.uiState.value.pantalla)
        assertEquals(turno.id, vm.uiState.value.supervisionAperturaId)

        val sup = koin.koin.get<SupervisionTurnoViewModel>()
        sup.iniciar(turno.id)
        val datos = sup.state.cuando { it.datos != null }.datos!!
        // rutaDetalle works as a path: opening Ventas and then a related Fondo gives [Ventas,
        // Fondo], volverDetalle drops the last entry and cerrarDetalle empties it.
        sup.abrir(DestinoSupervision.Ventas)
        sup.abrir(DestinoSupervision.Fondo, relacionado = true)
        assertEquals(listOf(DestinoSupervision.Ventas, DestinoSupervision.Fondo), sup.state.value.rutaDetalle)
        sup.volverDetalle()
        assertEquals(listOf<DestinoSupervision>(DestinoSupervision.Ventas), sup.state.value.rutaDetalle)
        sup.cerrarDetalle()
        assertTrue(sup.state.value.rutaDetalle.isEmpty())
        sup.detener()

        // The turn taken from the supervision data leads back to the cash screen.
        vm.entrarCajaDesdeSupervision(datos.turno)
        assertEquals(MiCajaPantalla.CAJA_PRINCIPAL, vm.uiState.value.pantalla)
    }

    @Test
    fun `CAJ-09 un admin cierra el turno con motivo y el backend lo guarda`() = runBlocking<Unit> {
        val vm = abrirTurno()
        val id = vm.uiState.value.aperturaActiva!!.id
        assertTrue(vm.iniciarCerrar(admin = true))
        vm.uiState.cuando { it.resumenCierre != null }
        vm.actualizarConteoCierre(10_000, 2)
        vm.usarConteoCierre()
        vm.solicitarConfirmacionCierre()
        assertTrue(vm.uiState.value.formCerrar.motivoError != null) // sin motivo no se confirma
        // cerrarContando restarts the close with iniciarCerrar and repeats the count, this time
        // with a reason, through to EXITO.
        vm.cerrarContando(admin = true, motivo = "Cajero ausente")
        // Reads the stored record for company 1 straight from the in-process Backend, by turn id.
        val guardado = b.empresa(1).coleccion("aperturas-caja").requerir(id)
        assertTrue("Cierre administrativo: Cajero ausente" in guardado["observacionesCierre"].toString())
        // The stored value's toString keeps its quotes, hence the escaped quotes in the expected
        // text.
        assertEquals("\"CERRADA\"", guardado["estadoApertura"].toString())
        // logoutAlCerrarTurno is not enabled in this test, so no logout is requested after
        // closing.
        assertTrue(!vm.debeCerrarSesionAlTerminar())
    }

    @Test
    fun `CAJ-07 CAJ-08 imprime el comprobante de cierre y pide cerrar sesion segun la configuracion`() = runBlocking<Unit> {
        // Enables logoutAlCerrarTurno in the sales configuration first, and waits until the save
        // has finished, before any turn is opened.
        val config = koin.koin.get<ConfiguracionVentasViewModel>()
        config.cargarSiEsNecesario()
        config.uiState.cuando { it.config != null }
        config.editar()
        config.updateForm { it.copy(logoutAlCerrarTurno = true) }
        config.guardar()
        config.uiState.cuando { !it.editando && !it.isSubmitting }

        // Clears the ticket folder, then configures a file-mode main printer; the wizard is saved
        // only after conexionValida becomes true.
        SistemaImpresion.carpetaTickets.toFile().deleteRecursively()
        val imp = koin.koin.get<ConfiguracionImpresoraViewModel>()
        imp.agregar(RolImpresora.PRINCIPAL)
        imp.setModo(ModoConexion.ARCHIVO)
        imp.setNombre("Archivo")
        imp.uiState.cuando { it.asistente?.conexionValida == true }
        imp.guardarAsistente()

        val vm = abrirTurno()
        vm.entrarCajaPropia()
        vm.cerrarContando(admin = false, embebido = true) // Mi caja › Resumen › Cerrar caja
        // La caja sigue en su turno, con el paso «Turno cerrado», hasta que se pulsa Listo.
        assertEquals(MiCajaPantalla.CAJA_PRINCIPAL, vm.uiState.value.pantalla)
        assertTrue(vm.uiState.value.aperturaActiva != null)
        // logoutAlCerrarTurno reaches the cash state asynchronously, so it is awaited before
        // debeCerrarSesionAlTerminar is checked.
        vm.uiState.cuando { it.logoutAlCerrarTurno }
        assertTrue(vm.debeCerrarSesionAlTerminar())

        assertTrue(vm.tieneImpresora)
        vm.imprimirComprobanteCierre()
        // Waits until printing stops and reports either success or an error; the error text
        // becomes the failure message.
        val s = vm.uiState.cuando { !it.imprimiendoCierre && (it.impresionCierreOk || it.errorImpresionCierre != null) }
        assertTrue(s.impresionCierreOk, s.errorImpresionCierre)
        // La carpeta de tickets es del equipo: solo cuenta el comprobante de cierre.
        assertTrue(Files.list(SistemaImpresion.carpetaTickets).use { it.toList() }.any { "CIERRE DE TURNO" in Files.readAllBytes(it).toString(Charsets.ISO_8859_1) })

        // finalizarCierre is the Listo step: only then does the screen return to ESTACIONES, and
        // the station eventually shows SIN_TURNO.
        vm.finalizarCierre()
        assertEquals(MiCajaPantalla.ESTACIONES, vm.uiState.value.pantalla)
        vm.uiState.cuando { it.cajas.singleOrNull()?.estadoOperativo == "SIN_TURNO" }
    }

    @Test
    fun `EST-05 EST-07 abre el reporte de cierre del turno y exporta los turnos de la estacion`() = runBlocking<Unit> {
        val turno = abrirTurno().uiState.value.aperturaActiva!!
        // Closes the turn directly through the repository with the same 200.00 counted at opening,
        // so it has a close report without driving the close UI.
        koin.koin.get<AperturaCajaRepository>().cerrarCajaAdmin(turno.id, CerrarCajaAdminRequest(Decimal("200.00"), motivoAdmin = "Fin"))
        val vm = koin.koin.get<CajasFisicasViewModel>()
        vm.cargarSiEsNecesario()
        // Selects the only station, then opens its history and this turn, and waits for
        // turno.apertura before asking for the close report.
        vm.seleccionar(vm.uiState.cuando { it.items.isNotEmpty() }.items.single().id)
        vm.abrirHistorial()
        vm.abrirTurno(turno.id)
        vm.uiState.cuando { it.turno?.apertura != null }
        vm.abrirReporteCierre()
        // The report arrives as a URL on a flow; fetching it and finding "%PDF", the PDF file
        // signature, in the first four bytes shows that a PDF was served.
        val url = withTimeout(30_000) { vm.urlReporteCierre.first() }
        assertEquals("%PDF", URI(url).toURL().readBytes().copyOf(4).toString(Charsets.US_ASCII))

        vm.abrirReporte()
        assertTrue(vm.uiState.value.mostrarReporte)
        val hoy = LocalDate.now().toString()
        // The export range is today to today, the day the turn was opened and closed; a successful
        // export also hides the report panel.
        vm.generarReporte(hoy, hoy)
        val archivo = withTimeout(30_000) { vm.archivoExportado.first() }
        assertTrue(archivo.nombre.startsWith("export_aperturas_"))
        assertEquals("%PDF", archivo.contenido.copyOf(4).toString(Charsets.US_ASCII))
        assertTrue(!vm.uiState.value.mostrarReporte)
    }

    @Test
    fun `FUE-09 crea una estacion de cobro ligada a una fuente de efectivo`() = runBlocking<Unit> {
        // Creates a CAJA_OPERATIVA money source EF-1, waits until its detail is shown to get its
        // id, then opens the create-station panel for it.
        val fuentes = koin.koin.get<FuentesViewModel>()
        fuentes.cargarSiEsNecesario()
        fuentes.uiState.cuando { !it.isLoading }
        fuentes.abrirCrear()
        fuentes.updateForm { it.copy(codigo = "EF-1", nombre = "Efectivo tienda", tipoFuente = TipoFuente.CAJA_OPERATIVA) }
        fuentes.guardar()
        val fuenteId = fuentes.uiState.cuando { it.detalle?.codigo == "EF-1" }.detalle!!.id
        fuentes.abrirCrearCajaFisica(fuenteId)
        assertEquals("CREAR_CAJA_FISICA", fuentes.uiState.value.panelMode.name)

        val cajas = koin.koin.get<CajasFisicasViewModel>()
        // The station form is opened with that source id and waits for the cash sources to load
        // before C-2 is saved.
        cajas.abrirCrear(fuenteId)
        cajas.uiState.cuando { !it.isLoadingFuentes && it.fuentesEfectivo.isNotEmpty() }
        cajas.updateForm { it.copy(codigo = "C-2", nombre = "Caja 2") }
        cajas.guardar()
        withTimeout(30_000) { cajas.estacionCreada.first() }
        fuentes.cajaFisicaCreada()
        // filtrar { true } returns every stored station, and single() asserts that only C-2
        // exists; the link is compared through toString on both sides.
        val guardada = b.empresa(1).coleccion("cajas-fisicas").filtrar { true }.single()
        assertEquals(fuenteId.toString(), guardada["fuenteEfectivoId"].toString())
    }

    @Test
    fun `CDI-02 descarga el consolidado del dia como PDF`() = runBlocking<Unit> {
        // Loads the day's consolidated data, requests the PDF and waits for it to arrive on
        // pdfGenerado.
        val vm = koin.koin.get<ConsolidadoDiaViewModel>()
        vm.cargarSiEsNecesario()
        vm.uiState.cuando { it.cargado }
        vm.descargarPdf()
        val pdf = withTimeout(30_000) { vm.pdfGenerado.first() }
        // The expected name is consolidado_ plus the state's date with its dashes removed, then
        // .pdf.
        assertEquals("consolidado_${vm.uiState.value.fecha.toString().replace("-", "")}.pdf", pdf.nombre)
        assertEquals("%PDF", pdf.contenido.copyOf(4).toString(Charsets.US_ASCII))
        // After pdfGuardado reports the file as saved, the notice becomes Listo with that name and
        // PDF generation is no longer flagged.
        vm.pdfGuardado(pdf.nombre)
        assertEquals(AvisoPdf.Listo(pdf.nombre), vm.uiState.value.pdfAviso)
        assertTrue(!vm.uiState.value.isGenerandoPdf)
    }
}
