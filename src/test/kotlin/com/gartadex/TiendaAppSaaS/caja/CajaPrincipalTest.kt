/*
 * Tests the desktop cash screen: the shift history, the shift summary, local sales saved outside a
 * shift, and reprinting and sharing. arrancar seeds a Backend, hosts it on a free loopback port,
 * and builds Koin with the session, local sales database, sync, sales, quote, client, funds and
 * shift modules. It then logs in and waits for user info, because the local database opens with
 * the session's company. Tests create shifts and cloud sales through b, make local sales through
 * the POS and payment view models in ventaLocal, and then drive the history or summary view model,
 * waiting on state with cuando.
 */
package com.gartadex.TiendaAppSaaS.caja

import com.gartadex.TiendaAppSaaS.pos.cerrarPos
import com.gartadex.TiendaAppSaaS.pos.vm
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.desktop.impresion.ConfiguracionImpresoraViewModel
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.PreferenciasImpresora
import com.gartadex.TiendaAppSaaS.desktop.impresion.SistemaImpresion
import com.gartadex.TiendaAppSaaS.desktop.impresion.desktopImpresionModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ModoConexion
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.RolImpresora
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import java.io.File
import java.nio.file.Files
import org.koin.dsl.module
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaHistorialViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.DetalleResumen
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.FiltroHistorial
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.TabResumen
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.DocumentoVenta
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.di.desktopFacturacionLocalModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PresentacionUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ProductoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoOrigen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.di.aperturaCajaModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CrearCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.LineaCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.di.movimientoFuenteModule
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.math.BigDecimal
import java.nio.file.Path
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Pantalla de caja (historial y resumen del turno) como la une el escritorio, contra el backend de prueba. */
@Timeout(120)
class CajaPrincipalTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // The product sync and the local billing modules share this folder for their local data.
        val datos = carpeta.resolve("datos")
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                desktopProductoSyncModule(datos), desktopFacturacionLocalModule(datos), ventasModule, cotizacionModule,
                clienteModule, configuracionVentasModule, fuentesDineroModule, movimientoFuenteModule, aperturaCajaModule)
        }
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
                koin.koin.get<SessionManager>().userInfo.first { it != null } // la base local se abre con la empresa de la sesión
            }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.cerrarPos()
        servidor.stop(100, 1000)
    }

    /**
     * Same waiting helper as in the other cash test: it fails with the last state after 30
     * seconds.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S =
        withTimeoutOrNull(30_000) { first(condicion) } ?: error("Estado no alcanzado: $value")

    /** Un turno abierto hoy con una venta en la nube para cada cliente dado (Q10 cada una). */
    private fun turnoConVentas(vararg clientes: String): Long {
        val e = b.empresa(1)
        val hoy = LocalDate.now().toString()
        val turno = e.coleccion("aperturas-caja").crear(JsonObject(emptyMap()).con(
            "numeroTurno" to 1L, "cajaFisicaId" to 7L, "nombreCaja" to "Caja 1", "nombreCajero" to "Ana", "estadoApertura" to "ABIERTA",
            "fechaOperativa" to hoy, "fechaHoraApertura" to "${hoy}T08:00:00", "montoInicialDeclarado" to BigDecimal("200.00"),
        ))
        val id = (turno["id"] as JsonPrimitive).content.toLong()
        clientes.forEach { ventaNube(id, it) }
        return id
    }

    /**
     * Each cloud sale is confirmed, dated today at 09:00, and paid 10.00 in cash.
     */
    private fun ventaNube(turno: Long, cliente: String) = b.empresa(1).coleccion("ventas").crear(JsonObject(emptyMap()).con(
        "aperturaCajaId" to turno, "estadoVenta" to "CONFIRMADA", "total" to BigDecimal("10.00"), "nombreCliente" to cliente,
        "fechaVenta" to "${LocalDate.now()}T09:00:00",
        "pago" to mapOf("abonos" to listOf(mapOf("tipoPago" to "EFECTIVO", "monto" to BigDecimal("10.00")))),
    ))

    @Test
    fun `CPR-02 historial del turno con ventas de la nube, busqueda, filtro y refresco`() = runBlocking<Unit> {
        val turno = turnoConVentas("Ana Ruiz", "Luis Paz")
        val vm = koin.vm<CajaHistorialViewModel>()
        // The shift belongs to this device's cash register.
        vm.cargar(turno, esCajaDelDispositivo = true)
        val s = vm.uiState.cuando { it.ventasNube.size == 2 && !it.actualizandoNube && it.filtro == FiltroHistorial.NUBE }
        assertEquals(2, s.documentosFiltrados.size) // sin ventas locales salta a las de la nube
        // The query has the words in the other order and in lower case, yet it matches one
        // customer, so each word is searched on its own and case does not matter.
        vm.setBusqueda("ruiz ana")
        assertEquals(listOf("Ana Ruiz"), vm.uiState.value.documentosFiltrados.map { it.clienteNombre })
        vm.setFiltro(FiltroHistorial.LOCAL)
        // No local sales exist, so the local filter shows nothing.
        assertTrue(vm.uiState.value.documentosFiltrados.isEmpty())
        // This sale is written straight to the backend, and the test waits only after the explicit
        // refresh.
        ventaNube(turno, "Eva Gil")
        vm.refrescarNube()
        vm.uiState.cuando { it.ventasNube.size == 3 && !it.actualizandoNube }
    }

    @Test
    fun `CPR-08 CPR-09 CPR-10 CPR-11 resumen del turno, despacho de una cotizacion y cierre desde la caja`() = runBlocking<Unit> {
        val turno = turnoConVentas("Ana Ruiz")
        // The quote line has quantity 2 at 10.00 each.
        val cot = koin.koin.get<CotizacionRepository>().crear(CrearCotizacionRequest(
            fechaEmision = LocalDate.now().toString(), nombreReferencia = "Juan",
            lineas = listOf(LineaCotizacionRequest(1, "Cafe", Decimal("2"), Decimal("10.00"), orden = 1)),
        )).id
        val vm = koin.vm<CajaResumenViewModel>()
        vm.cargar(koin.koin.get<AperturaCajaRepository>().obtenerPorId(turno))
        val s = vm.uiState.cuando { it.ventasServidorCount == 1 && it.cotizaciones.isNotEmpty() }
        // Only the one confirmed 10.00 sale counts; the quote does not add to the sales total.
        assertEquals("10.00", s.totalVentas.setScale(2).toPlainString())

        vm.setTab(TabResumen.COTIZACIONES)
        assertEquals(TabResumen.COTIZACIONES, vm.uiState.value.tab)
        vm.verCotizacion(cot)
        assertEquals(DetalleResumen.Cotizacion(cot), vm.uiState.value.detalle)
        vm.cerrarDetalle()
        vm.despacharCotizacion(cot)
        vm.uiState.cuando { it.cotizacionDespachandoId == null && it.ventasBorrador.isNotEmpty() } // queda como borrador por cobrar
        // toString on a JSON string primitive keeps the quotes, which is why they appear in the
        // expected value.
        assertEquals("\"CONVERTIDA\"", b.empresa(1).coleccion("cotizaciones").requerir(cot)["estado"].toString())

        // Amounts start hidden, and alternarMontos shows them.
        assertTrue(!vm.uiState.value.montosVisibles)
        vm.alternarMontos()
        assertTrue(vm.uiState.value.montosVisibles)
        vm.abrirCierre()
        assertEquals(DetalleResumen.Cierre, vm.uiState.value.detalle)
    }

    @Test
    fun `PED-08 la venta pendiente abierta en el resumen avisa cuando otro cajero la confirma`() = runBlocking<Unit> {
        val turno = turnoConVentas()
        // A draft sale created only on the backend, with no shift.
        val id = b.empresa(1).coleccion("ventas").crear(JsonObject(emptyMap()).con("estadoVenta" to "BORRADOR", "nombreCliente" to "Eva Gil")).long("id")!!
        val vm = koin.vm<CajaResumenViewModel>()
        vm.cargar(koin.koin.get<AperturaCajaRepository>().obtenerPorId(turno))
        // La sesión ya escucha su stream general; la caja suma el suyo.
        val antes = withTimeout(30_000) { b.eventos.subscriptionCount.first { it > 0 } }
        vm.activarSse()
        vm.uiState.cuando { s -> s.ventasBorrador.any { it.id == id } }
        vm.verVenta(id)
        // Confirming before the screen's stream is connected could leave the event unseen, so the
        // test waits for an extra subscriber first.
        withTimeout(30_000) { b.eventos.subscriptionCount.first { it > antes } } // la caja ya escucha el stream
        koin.koin.get<VentaRemoteRepository>().confirmarVenta(id, ConfirmarVentaRequest(aperturaCajaId = turno)) // otro cajero
        assertEquals("Esta venta ya fue registrada por otro cajero", vm.uiState.cuando { it.avisoVentaProcesada != null }.avisoVentaProcesada)
        // After the notice, the draft leaves the list and is counted as a server sale.
        vm.uiState.cuando { s -> s.ventasBorrador.none { it.id == id } && s.ventasServidorCount == 1 }
        vm.desactivarSse()
    }

    /**
     * Presentation 70 costs 12.5, so ventaLocal's two units make 25.00.
     */
    private val cafe = ProductoUiModel(id = 7, nombre = "Café", nombreFacturacion = "Café", categoria = "Bebidas",
        presentaciones = listOf(PresentacionUiModel(id = 70, nombre = "Taza", unidadAbreviatura = "u", precio = 12.5,
            precioOriginal = 12.5, tieneOferta = false, esPrincipal = true)))

    /** Cobra en el POS una venta sin turno que queda guardada en este equipo (como POS-16); devuelve su uuid. */
    private suspend fun ventaLocal(): String {
        // The POS must finish starting before items can be added.
        val pos = koin.vm<FacturacionViewModel>()
        pos.uiState.cuando { !it.inicializando }
        pos.agregarItemConCantidad(cafe, 70, 2.0)
        // The active order's id is the uuid the helper returns.
        val pedido = pos.uiState.cuando { it.pedidoActivo.items.isNotEmpty() }.pedidoActivo
        val pago = koin.vm<PagoViewModel>()
        pago.inicializarPedido(pedido.id, pos.uiState.value.total, pedido.items, false, PagoOrigen.DesdeBorrador, true)
        pago.uiState.cuando { it.inicializado }
        pago.seleccionarCF()
        pago.setMontoRecibido(2500)
        pago.guardarLocal(false)
        // Waits for either outcome without checking which one came.
        pago.uiState.cuando { it.resultado != null || it.error != null }
        return pedido.id
    }

    /**
     * Waits until the local sale with this uuid shows up among the orphans, then returns that
     * document.
     */
    private suspend fun CajaHistorialViewModel.huerfana(uuid: String): DocumentoVenta =
        uiState.cuando { s -> s.huerfanas.any { it.uuidSync == uuid } }.huerfanas.first { it.uuidSync == uuid }

    @Test
    fun `CPR-04 CPR-05 CPR-06 ventas locales fuera del turno - adoptar y subir, eliminar, reabrir para editar`() = runBlocking<Unit> {
        val turno = turnoConVentas()
        val vm = koin.vm<CajaHistorialViewModel>()
        vm.cargar(turno, esCajaDelDispositivo = true)
        vm.uiState.cuando { !it.isLoading }
        val local = koin.koin.get<VentaLocalRepository>()

        val a = ventaLocal()
        vm.adoptarEnTurno(vm.huerfana(a))
        vm.uiState.cuando { s -> s.todos.any { it.uuidSync == a && it.idServidor != null } }
        // single() also proves that exactly one sale reached the backend, since the shift was
        // created empty.
        assertEquals(turno.toString(), b.empresa(1).coleccion("ventas").filtrar { true }.single()["aperturaCajaId"].toString())

        val bUuid = ventaLocal()
        // Deletion takes two steps: a request, then a confirmation.
        vm.pedirEliminarLocal(vm.huerfana(bUuid))
        vm.confirmarEliminarLocal()
        vm.uiState.cuando { s -> !s.eliminando && s.huerfanas.none { it.uuidSync == bUuid } }
        // The header is gone from the local repository, not just from the list.
        assertEquals(null, local.obtenerEncabezado(bUuid))

        val c = ventaLocal()
        // UNDISPATCHED starts collecting right away, before revertirParaEditar runs, so an edit
        // event without replay cannot be missed.
        val editar = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(30_000) { vm.eventoEditarVenta.first() } }
        vm.revertirParaEditar(vm.huerfana(c))
        assertEquals(c, editar.await())
        // Reopening puts the local sale back in draft state.
        assertEquals("BORRADOR", local.obtenerEncabezado(c)!!.estado)
    }

    @Test
    fun `CPR-07 reimprime y comparte en PDF una venta subida del historial`() = runBlocking<Unit> {
        // Clears tickets from earlier runs so that single() below sees only this test's ticket.
        SistemaImpresion.carpetaTickets.toFile().deleteRecursively()
        // Loads the printing module and replaces its preference singles with ones backed by a file
        // in the temp folder.
        koin.koin.loadModules(listOf(desktopImpresionModule, module {
            single { PreferenciasImpresora(carpeta.resolve("impresora.properties")) }
            single { EtiquetadoraDesktop(carpeta.resolve("impresora.properties")) }
        }), allowOverride = true)
        val config = koin.vm<ConfiguracionImpresoraViewModel>()
        config.agregar(RolImpresora.PRINCIPAL)
        config.setModo(ModoConexion.ARCHIVO)
        config.setNombre("Archivo")
        // The configuration can only be saved once the wizard reports a valid connection.
        config.uiState.cuando { it.asistente?.conexionValida == true }
        config.guardarAsistente()

        val turno = turnoConVentas()
        // A local sale made outside the shift, which loading the history then picks up.
        ventaLocal()
        val vm = koin.vm<CajaHistorialViewModel>()
        vm.cargar(turno, esCajaDelDispositivo = true) // adopta la venta al turno y la sube
        val doc = vm.uiState.cuando { s -> s.todos.any { it.idServidor != null } }.todos.first { it.idServidor != null }
        vm.seleccionarVenta(doc)
        vm.uiState.cuando { it.ventaDetalleCompleto != null }
        vm.imprimir()
        assertEquals(EstadoImpresion.Exito, vm.uiState.cuando { it.impresion is EstadoImpresion.Exito || it.impresion is EstadoImpresion.Error }.impresion)
        val ticket = Files.list(SistemaImpresion.carpetaTickets).use { it.toList() }.single()
        // ISO-8859-1 maps each byte to one character, so the heading can be found in the raw
        // ticket bytes.
        assertTrue("TICKET DE VENTA" in Files.readAllBytes(ticket).toString(Charsets.ISO_8859_1))
        SistemaImpresion.carpetaTickets.toFile().deleteRecursively()

        vm.compartir()
        // The !! fails the test if sharing ended with an error instead.
        val compartido = vm.uiState.cuando { it.compartir != null || it.errorCompartir != null }.compartir!!
        val pdf = compartido.archivos.getValue(FormatoCompartir.CARTA_PDF)
        // A PDF file starts with the four bytes %PDF.
        assertEquals("%PDF", File(pdf.rutas.first()).readBytes().copyOfRange(0, 4).decodeToString())
    }
}
