/*
 * Tests sales that are kept on this device until uploaded. It uses the same in-process stub
 * backend and Ktor server setup, and Koin also loads the local product, billing and quote modules,
 * whose data folder sits under the per-test temp folder. abrirTurno opens a FIJO station with
 * Q200, and ventaRetenida charges a Q25 coffee order and saves it locally under that turn.
 * ventasServidor counts the backend's sales for a turn by reading the Backend object in process.
 * The tests check that closing stops while such sales remain, that the history uploads one sale or
 * all of them and reports a failure once the server is stopped, and that a dispatched quote opens
 * in the summary.
 */
package com.gartadex.TiendaAppSaaS.caja

import com.gartadex.TiendaAppSaaS.pos.cerrarPos
import com.gartadex.TiendaAppSaaS.pos.vm
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaPrincipalSeccion
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.DetalleResumen
import com.gartadex.TiendaAppSaaS.desktop.navigation.AVISO_BORRADOR_NO_ENCONTRADO
import com.gartadex.TiendaAppSaaS.desktop.navigation.SolicitudCaja
import com.gartadex.TiendaAppSaaS.desktop.navigation.atenderSolicitudCaja
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CrearCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.LineaCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import java.time.LocalDate
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.AuthPreferences
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaHistorialViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.EstadoDocVenta
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.di.desktopFacturacionLocalModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PresentacionUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ProductoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoOrigen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.di.aperturaCajaModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.PasoCierre
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.di.cajasFisicasModule
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui.CajasFisicasViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.di.movimientoFuenteModule
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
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
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.CerrarCajaContent

/** Ventas guardadas en este equipo que aún no suben: el cierre las detiene y la caja las sube. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class CajaVentasLocalesTest {
    /**
     * JUnit gives each test a fresh folder, holding both sesion.properties and the datos folder
     * for local data.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // As in CajaTurnoTest, port 0 lets the OS pick a free port, and the real one is read from
        // the first connector after start.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // desktopProductoSyncModule and desktopFacturacionLocalModule both receive this same
        // folder.
        val datos = carpeta.resolve("datos")
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                desktopProductoSyncModule(datos), desktopFacturacionLocalModule(datos), ventasModule, cotizacionModule,
                clienteModule, configuracionVentasModule, fuentesDineroModule, movimientoFuenteModule, aperturaCajaModule,
                cajasFisicasModule)
        }
        // Every test begins with a logged-in session.
        runBlocking { entrar() }
    }

    /**
     * Within 30 s overall, waits in order for non-empty permissions, a non-null userInfo and
     * non-empty roles after the login call.
     */
    private suspend fun entrar() = withTimeout(30_000) {
        val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
        koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
        koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
        koin.koin.get<SessionManager>().userInfo.first { it != null } // la base local se abre con la empresa de la sesión
        koin.koin.get<SessionManager>().roles.first { it.isNotEmpty() }
    }

    @AfterTest
    fun cerrar() {
        koin.cerrarPos()
        runCatching { servidor.stop(100, 1000) } // CPR-03 ya lo detuvo
    }

    /**
     * Returns the first matching state, checking the current value first; after 30 s it fails with
     * the last observed value.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S =
        withTimeoutOrNull(30_000) { first(condicion) } ?: error("Estado no alcanzado: $value")

    /** Estación fija de este equipo y un turno abierto en ella con Q200 (como en CajaTurnoTest). */
    private suspend fun abrirTurno(): AperturaCajaViewModel {
        // Unlike CajaTurnoTest, this version uses FIJO only, so the device-uuid wait and the POS
        // wait are unconditional.
        val cajas = koin.vm<CajasFisicasViewModel>()
        cajas.cargarSiEsNecesario()
        cajas.uiState.cuando { it.cargado }
        cajas.abrirCrear()
        cajas.updateForm { it.copy(codigo = "C-1", nombre = "Caja 1", modoDispositivo = "FIJO") }
        cajas.pedirUsarEsteEquipo()
        cajas.uiState.cuando { it.form.dispositivoUuid.isNotBlank() }
        cajas.guardar()
        cajas.uiState.cuando { s -> s.items.any { it.nombre == "Caja 1" } }
        entrar()
        koin.koin.get<AuthPreferences>().state.cuando { it.deviceMode == "POS" }
        val vm = koin.vm<AperturaCajaViewModel>().also { it.setCajaPrincipalDisponible(true); it.cargarSiEsNecesario() }
        vm.iniciarAbrir(vm.uiState.cuando { it.cajas.isNotEmpty() }.cajas.single())
        vm.uiState.cuando { it.preparacion != null }
        // The opening count is 10_000 × 2 = 20_000 hundredths, the Q200 float.
        vm.actualizarConteoApertura(10_000, 2)
        vm.usarConteoApertura()
        vm.intentarAbrirCaja()
        vm.uiState.cuando { it.aperturaActiva != null && !it.isSubmitting }
        return vm
    }

    /**
     * Presentation 70 at 12.5 is the item ventaRetenida adds; two units make the 25.0 total that
     * each retained sale pays.
     */
    private val cafe = ProductoUiModel(id = 7, nombre = "Café", nombreFacturacion = "Café", categoria = "Bebidas",
        presentaciones = listOf(PresentacionUiModel(id = 70, nombre = "Taza", unidadAbreviatura = "u", precio = 12.5,
            precioOriginal = 12.5, tieneOferta = false, esPrincipal = true)))

    /** Cobra Q25 en caja y elige "Guardar en local" (retenida en el equipo, POS-16); devuelve su uuid. */
    private suspend fun ventaRetenida(turno: Long): String {
        val pos = koin.vm<FacturacionViewModel>()
        pos.uiState.cuando { !it.inicializando }
        val local = koin.koin.get<VentaLocalRepository>()
        // Polls every 50 ms until the local repository holds a header for the active order's id,
        // so items are added to an order that already exists locally.
        withTimeout(30_000) { while (local.obtenerEncabezado(pos.uiState.value.pedidoActivo.id) == null) delay(50) }
        // Retries the add until the order shows an item. Each pass waits for initialization to
        // end, adds two units of presentation 70 and then waits up to 2 s; the outer 30 s bounds
        // all retries.
        withTimeout(30_000) {
            while (pos.uiState.value.pedidoActivo.items.isEmpty()) {
                pos.uiState.first { !it.inicializando }
                pos.agregarItemConCantidad(cafe, 70, 2.0)
                withTimeoutOrNull(2_000) { pos.uiState.first { it.pedidoActivo.items.isNotEmpty() } }
            }
        }
        val pedido = pos.uiState.value.pedidoActivo
        val pago = koin.vm<PagoViewModel>()
        // Payment starts from the cash turn with the order total. The customer is CF, and 2500
        // received, in hundredths, equals the Q25 total.
        pago.inicializarPedido(pedido.id, pos.uiState.value.total, pedido.items, false, PagoOrigen.DesdeCaja(turno), false)
        pago.uiState.cuando { it.inicializado }
        pago.seleccionarCF()
        pago.setMontoRecibido(2500)
        // guardarLocal(true) keeps the sale on this device. The wait ends on either a result or an
        // error, and the assertion requires that no error occurred.
        pago.guardarLocal(true)
        assertNull(pago.uiState.cuando { it.resultado != null || it.error != null }.error)
        // The order id is what the history later matches as uuidSync.
        return pedido.id
    }

    /**
     * Compares aperturaCajaId as text with the turn id. It reads the Backend object directly, so
     * it still works after CPR-03 stops the server.
     */
    private fun ventasServidor(turno: Long) =
        b.empresa(1).coleccion("ventas").filtrar { it["aperturaCajaId"].toString() == turno.toString() }

    @Test
    fun `CAJ-06 el cierre se detiene con ventas sin subir y las sube desde su aviso`() = runBlocking<Unit> {
        val vm = abrirTurno()
        val turno = vm.uiState.value.aperturaActiva!!.id
        ventaRetenida(turno)
        // One retained sale makes ventasSinSubir 1, which is what blocks the close.
        vm.uiState.cuando { it.ventasSinSubir == 1 }

        // Desde la caja (cierre embebido): el aviso detiene el cierre y "Revisar" vuelve a la caja.
        assertTrue(vm.iniciarCerrar(admin = false, embebido = true))
        vm.uiState.cuando { it.resumenCierre != null }
        vm.solicitarConfirmacionCierre()
        // With a sale still pending, requesting confirmation shows the pending-sales notice
        // instead of the confirmation.
        assertTrue(vm.uiState.value.mostrarVentasSinSubir && !vm.uiState.value.mostrarConfirmarCierre)
        // revisarVentasSinSubir hides the notice and also leaves the embedded close.
        vm.revisarVentasSinSubir()
        assertTrue(!vm.uiState.value.mostrarVentasSinSubir && !vm.uiState.value.cierreEmbebido)

        // De nuevo el cierre, desde Mi caja: "Subir ahora" del aviso las sube y el resumen ya las cuenta.
        vm.volverAEstaciones()
        assertTrue(vm.iniciarCerrar(admin = false))
        vm.uiState.cuando { it.resumenCierre != null }
        vm.solicitarConfirmacionCierre()
        assertTrue(vm.uiState.value.mostrarVentasSinSubir)
        // Renders the real close content in a Compose UI test, so the notice's "Subir ahora"
        // button is clicked as a user would; the wait ends once the button is gone.
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { CerrarCajaContent(vm.uiState.collectAsState().value, vm, {}) } }
            onNodeWithText("Subir ahora").performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Subir ahora").fetchSemanticsNodes().isEmpty() }
        }
        // Once the upload finishes, no sales are pending and the server holds the single sale for
        // this turn.
        vm.uiState.cuando { it.ventasSinSubir == 0 && !it.resolviendoVentas }
        assertEquals(1, ventasServidor(turno).size)
        vm.cerrarAvisoVentasSinSubir() // "Volver" del aviso
        // The summary is recomputed to 225.00, which is the Q200 float plus the Q25 sale.
        vm.uiState.cuando { !it.isLoadingResumen && it.resumenCierre?.montoCierreCalculado?.toFixed(2) == "225.00" }
        // The three counts 10_000×2 + 2_000×1 + 500×1 = 22_500 hundredths match 225.00, so
        // confirmation is shown without the notice.
        vm.actualizarConteoCierre(10_000, 2)
        vm.actualizarConteoCierre(2_000, 1)
        vm.actualizarConteoCierre(500, 1)
        vm.usarConteoCierre()
        vm.solicitarConfirmacionCierre()
        assertTrue(!vm.uiState.value.mostrarVentasSinSubir && vm.uiState.value.mostrarConfirmarCierre, vm.uiState.value.formCerrar.toString())
        vm.confirmarCierre()
        vm.uiState.cuando { it.pasoCierre == PasoCierre.EXITO }
    }

    @Test
    fun `CPR-03 sube una venta retenida, luego todas, y sin red ve el error de subir ahora`() = runBlocking<Unit> {
        val turno = abrirTurno().uiState.value.aperturaActiva!!.id
        // Saves three retained sales; the history for the device's own station must list all three
        // as RETENIDA.
        val uuids = List(3) { ventaRetenida(turno) }
        val vm = koin.vm<CajaHistorialViewModel>()
        vm.cargar(turno, esCajaDelDispositivo = true)
        val docs = vm.uiState.cuando { it.todos.size == 3 }.todos
        assertTrue(docs.all { it.estado == EstadoDocVenta.RETENIDA }, docs.toString())

        // Uploading one sale marks only it SINCRONIZADO, leaving two RETENIDA and one sale on the
        // server.
        vm.subirVenta(docs.first { it.uuidSync == uuids[0] })
        vm.uiState.cuando { s -> s.todos.single { it.uuidSync == uuids[0] }.estado == EstadoDocVenta.SINCRONIZADO }
        assertEquals(1, ventasServidor(turno).size)
        assertEquals(2, vm.uiState.value.todos.count { it.estado == EstadoDocVenta.RETENIDA })

        // subirTodas uploads the other two, bringing the server count to three.
        vm.subirTodas()
        vm.uiState.cuando { s -> s.todos.all { it.estado == EstadoDocVenta.SINCRONIZADO } }
        assertEquals(3, ventasServidor(turno).size)

        // Sin servidor: la venta liberada queda con su error y "Subir ahora" avisa que no se pudo.
        val cuarta = ventaRetenida(turno)
        val doc = vm.uiState.cuando { s -> s.todos.any { it.uuidSync == cuarta } }.todos.first { it.uuidSync == cuarta }
        // The fourth sale is saved while the server is still up; stopping the server then makes
        // subirVenta mark that sale ERROR with a non-blank message.
        servidor.stop(100, 1000)
        vm.subirVenta(doc)
        val conError = vm.uiState.cuando { s -> s.todos.single { it.uuidSync == cuarta }.estado == EstadoDocVenta.ERROR }
        assertTrue(conError.todos.single { it.uuidSync == cuarta }.errorMensaje!!.isNotBlank())
        val bus = koin.koin.get<UiMessageBus>()
        // UNDISPATCHED starts collecting the bus immediately, so the collector is already waiting
        // when subirAhora emits "No se pudo subir".
        val aviso = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(30_000) { bus.messages.first { it.title == "No se pudo subir" } } }
        vm.subirAhora()
        // The message text reports the one failed sale, and the server count stays at three.
        assertTrue("1 venta(s) quedaron con error" in aviso.await().text)
        vm.uiState.cuando { !it.subidaManualEnCurso }
        assertEquals(3, ventasServidor(turno).size)
    }

    @Test
    fun `NAV-06 la cotizacion despachada a mi caja se abre en el resumen y una ya cobrada avisa`() = runBlocking<Unit> {
        val caja = abrirTurno()
        val cot = koin.koin.get<CotizacionRepository>().crear(CrearCotizacionRequest(fechaEmision = LocalDate.now().toString(),
            nombreReferencia = "Juan", lineas = listOf(LineaCotizacionRequest(1, "Cafe", Decimal("2"), Decimal("10.00"), orden = 1)))).id
        val resumen = koin.vm<CajaResumenViewModel>()
        // The summary loads the active turn, fetched by id, and waits until quotes are listed and
        // refreshing has finished.
        resumen.cargar(koin.koin.get<AperturaCajaRepository>().obtenerPorId(caja.uiState.value.aperturaActiva!!.id))
        resumen.uiState.cuando { it.cotizaciones.isNotEmpty() && !it.isRefreshing }
        resumen.despacharCotizacion(cot)
        // Dispatching the quote creates a single draft sale; its id is what the cash request
        // carries.
        val borrador = resumen.uiState.cuando { it.cotizacionDespachandoId == null && it.ventasBorrador.isNotEmpty() }.ventasBorrador.single().id
        var seccion: CajaPrincipalSeccion? = null
        val avisos = mutableListOf<String>()
        // On the first request, the section callback receives RESUMEN, the summary detail shows
        // that draft and no notice is raised.
        atenderSolicitudCaja(SolicitudCaja(borrador), caja, resumen, koin.koin.get<VentaRemoteRepository>(), { seccion = it }, { avisos += it.text })
        assertEquals(CajaPrincipalSeccion.RESUMEN, seccion)
        assertEquals(DetalleResumen.Venta(borrador), resumen.uiState.value.detalle)
        assertTrue(avisos.isEmpty())
        // Marking the sale CONFIRMADA in the backend makes the same request produce exactly one
        // notice, AVISO_BORRADOR_NO_ENCONTRADO.
        b.empresa(1).coleccion("ventas").actualizar(borrador, "estadoVenta" to "CONFIRMADA")
        atenderSolicitudCaja(SolicitudCaja(borrador), caja, resumen, koin.koin.get<VentaRemoteRepository>(), { }, { avisos += it.text })
        assertEquals(listOf(AVISO_BORRADOR_NO_ENCONTRADO), avisos)
    }
}
