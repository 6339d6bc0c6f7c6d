/*
 * Runs the sales screens and repositories end to end against an in-process HTTP backend. Before
 * each test, arrancar seeds a fresh Backend, serves it with an embedded Ktor CIO server and builds
 * an isolated Koin container whose network module points at that server. It then logs in and waits
 * until permissions arrive, and cerrar tears both down after the test. Tests drive
 * VentasViewModel, VentaDetalleViewModel or the repositories over HTTP, and they wait on uiState
 * through cuando. They also read and write the same Backend object directly through b.empresa(1),
 * both to arrange data and to check balances, stock and states.
 */
package com.gartadex.TiendaAppSaaS.ventas

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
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
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.domain.CajaFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoDevolucion
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.AnularVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CobrarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.LineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.di.inventarioModule
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleConAcciones
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaFiltroCampo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaPanelMode
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasViewModel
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
import java.lang.reflect.Proxy
import java.nio.file.Path
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Ventas (listado, detalle, anulación, devolución, abonos) contra el backend de prueba con las rutas de ventas. */
class VentasTest {
    /**
     * JUnit supplies a fresh temporary directory for each test, so the session file resolved from
     * it in arrancar never carries over between tests.
     */
    @TempDir
    lateinit var carpeta: Path
    /**
     * Started in arrancar without blocking and stopped in cerrar, so each test gets its own server
     * on its own port.
     */
    private lateinit var servidor: EmbeddedServer<*, *>
    /**
     * Built with koinApplication rather than a global start, so each test has a separate container
     * that cerrar closes.
     */
    private lateinit var koin: KoinApplication
    /**
     * The same store the HTTP routes read. Writing its collections here is seen by the next
     * request, because Coleccion keeps rows in memory behind synchronized access.
     */
    private lateinit var b: Backend

    /** Repositorios de otras partes que el detalle recibe y estos casos no usan. */
    private inline fun <reified T> sinUso(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { p, m, a ->
            when (m.name) { "toString" -> "sinUso"; "hashCode" -> 0; "equals" -> p === a?.get(0); else -> error("no usado: ${m.name}") }
        } as T

    /**
     * Runs before every test, so all data, ids and sessions start over. Backend ids restart from
     * the same AtomicLong seed each time.
     */
    @BeforeTest
    fun arrancar() {
        // Set before any Koin module below is created, so code that reads this property during
        // setup sees the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Port 0 in the config and sembrar filling b.empresas and b.usuarios happen before the
        // server starts, so the first login request already finds the seeded data.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // El backend con las rutas de ventas añadidas a las de la base (sesión, errores, replays).
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            // The routes get the same b the test holds, which is why later direct writes such as
            // saldo movements or documents show up in HTTP answers.
            moduloBackend(b)
        }
        // wait = false returns at once so setup can continue. With port 0 the OS picks a free
        // port, which must be read back on the next line.
        servidor.start(wait = false)
        // resolvedConnectors is suspending, hence runBlocking. Its first connector gives the real
        // port that feeds the base URL below.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // The detail view model needs these repositories in its constructor, but most tests never
        // touch them. The sinUso proxies answer only toString, hashCode and equals and throw "no
        // usado" on any other call, so an unexpected use fails loudly.
        val otros = module {
            single { sinUso<ClienteRepository>() }
            single { sinUso<CajaFisicaRepository>() }
        }
        koin = koinApplication {
            // The base URL ends in /api/ because backend routes are registered relative to /api.
            // The session module stores its file inside the per-test temporary folder.
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule, otros, fuentesDineroModule, ventasModule,
                bodegaModule, inventarioModule, productoModule)
        }
        // Setup blocks until the logged-in session has a non-empty permission set, so no test
        // starts while permissions are still loading. The 30-second timeout turns a stuck login
        // into a failure instead of a hang.
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            // Uses the real device info from the desktop provider. The Backend login reads device
            // data, for example to match a fixed POS cash register by dispositivoUuid.
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    /**
     * Runs after every test, even when an assertion failed.
     */
    @AfterTest
    fun cerrar() {
        // Closing Koin first releases view models and clients while the server can still answer
        // them. stop then allows a 100 ms grace period and at most 1000 ms overall.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Suspends until the flow holds a state that satisfies the condition. first returns at once if
     * the current value already matches, otherwise it throws a timeout after 30 s. Conditions are
     * written to exclude earlier states, so a stale value cannot pass.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Builds a Decimal from text so scales like "10.00" stay exact, which the string assertions
     * rely on.
     */
    private fun d(v: String) = Decimal(v)

    /** Cobra en el servidor una venta (como el POS) y devuelve su id. */
    private fun cliente(nombre: String): Long =
        b.empresa(1).coleccion("clientes").crear(JsonObject(emptyMap()).con("nombreCompleto" to nombre)).long("id")!!

    /**
     * Creates and confirms a direct sale in one cobrarVenta call, with a random idempotency key so
     * every call is a new sale and never a replay. The lines are Café 2 × 10.00 = 20.00 and Pan 5
     * × 2.00 = 10.00, total 30.00. Without pagos, a single cash payment of pagado is sent, and the
     * filter drops it when the amount is zero. So pagado = "0" with CREDITO sends no payment and
     * leaves 30.00 owed.
     */
    private suspend fun cobrar(modalidad: String = "CONTADO", pagado: String = "30.00", clienteId: Long? = null,
                               pagos: List<PagoVentaItemRequest>? = null, turno: Long? = null): Long =
        koin.koin.get<VentaRemoteRepository>().cobrarVenta(
            UUID.randomUUID().toString(),
            CobrarVentaRequest(
                CrearVentaRequest(
                    tipoVenta = TipoVenta.DIRECTA, modalidadPago = modalidad, clienteId = clienteId,
                    lineas = listOf(
                        LineaVentaRequest(productoId = 1, nombreProducto = "Café", cantidad = d("2"), precioUnitario = d("10.00")),
                        LineaVentaRequest(productoId = 2, nombreProducto = "Pan", cantidad = d("5"), precioUnitario = d("2.00")),
                    ),
                ),
                ConfirmarVentaRequest(turno, pagos ?: listOf(PagoVentaItemRequest(TipoPagoVenta.EFECTIVO, d(pagado))).filter { it.monto.signum() > 0 }),
            ),
        ).id

    @Test
    fun `VEN-01 lista las ventas de hoy, filtra por estado y pagina`() = runBlocking<Unit> {
        // Two sales of 30.00 each on the same day. The first id is kept to find its row, because
        // the page order is not assumed.
        val primera = cobrar()
        cobrar()
        val vm = koin.koin.get<VentasViewModel>()
        vm.cargarSiEsNecesario()
        // Waiting for cargado and not isLoading skips the initial empty state before the first
        // page arrives.
        val s = vm.uiState.cuando { it.cargado && !it.isLoading }
        assertEquals(2, s.page.content.size)
        assertEquals("30.00", s.page.content.first { it.id == primera }.total.toFixed(2))

        vm.abrirFiltroAvanzado()
        // The draft is copied from the current value so only estado changes. It has no effect
        // until aplicarFiltroAvanzado.
        vm.updateFiltroDraft(vm.uiState.value.filtroDraft.copy(estado = EstadoVenta.ANULADA))
        vm.aplicarFiltroAvanzado()
        // The condition also requires filtroEstado to already be ANULADA. Without it, the
        // pre-filter page with 2 rows could satisfy a bare totalElements check.
        assertEquals(0, vm.uiState.cuando { it.filtroEstado == EstadoVenta.ANULADA && !it.isLoading && it.page.totalElements == 0L }.page.content.size)
        vm.quitarFiltro(VentaFiltroCampo.ESTADO)
        // Removing the filter must reload both sales. totalElements > 0 waits past the filtered
        // empty page.
        assertEquals(2L, vm.uiState.cuando { it.filtroEstado == null && !it.isLoading && it.page.totalElements > 0 }.page.totalElements)
    }

    @Test
    fun `VEN-04 y VEN-05 abre el detalle y anula la venta con su motivo`() = runBlocking<Unit> {
        // A cash sale paid in full (30.00), so its detail reports PAGADO.
        val id = cobrar()
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        val s = vm.uiState.cuando { it.detalle != null }
        assertEquals(2, s.detalle!!.lineas.size)
        assertEquals("PAGADO", s.detalle!!.pago!!.estadoPago)

        vm.abrirDialogAnular()
        // With no motive, the error is set synchronously, which is why the next line reads .value
        // without waiting.
        vm.confirmarAnulacion()
        assertEquals("El motivo es obligatorio", vm.uiState.value.anular?.motivoError)
        vm.updateMotivoAnulacion("Cliente se arrepintió")
        vm.confirmarAnulacion()
        // The dialog state returns to null only after a successful cancel, and estadoVenta comes
        // from the reloaded detail.
        val anulada = vm.uiState.cuando { it.anular == null && it.detalle?.estadoVenta == "ANULADA" }
        assertEquals("Cliente se arrepintió", anulada.detalle!!.motivoActualizacion)
    }

    @Test
    fun `VEN-05 los cobros del turno entran al banco y la caja y al anular con fuente lo pagado sale de ella, o se rechaza si no le alcanza`() = runBlocking<Unit> {
        // This test arranges money sources, a physical cash register and an open shift directly in
        // the store, then checks balances through saldoFuente.
        val e = b.empresa(1)
        // Each source gets a SALDO_INICIAL movement of saldo, which may be 0. The helper returns
        // the new source id.
        fun fuente(nombre: String, saldo: Int = 0) = e.coleccion("fuentes-dinero").crear(JsonObject(emptyMap()).con("nombre" to nombre, "activa" to true)).long("id")!!
            .also { e.coleccion("movimientos-fuente").crear(JsonObject(emptyMap()).con("fuenteDineroId" to it, "tipoMovimiento" to "SALDO_INICIAL", "monto" to saldo)) }
        // Balances start at banco 0, Caja 1 0, Caja mayor 500 and Caja chica 10.
        val (banco, gaveta, mayor, chica) = listOf(fuente("Banco"), fuente("Caja 1"), fuente("Caja mayor", 500), fuente("Caja chica", 10))
        // Card and transfer payments of this register are set to go to banco, while cash goes to
        // the shift's own source (gaveta) set on the next line.
        val caja = e.coleccion("cajas-fisicas").crear(JsonObject(emptyMap()).con("nombre" to "Caja 1", "fuenteTarjetaId" to banco, "fuenteTransferenciaId" to banco)).long("id")!!
        val turno = e.coleccion("aperturas-caja").crear(JsonObject(emptyMap()).con("cajaFisicaId" to caja, "fuenteDineroId" to gaveta, "estadoApertura" to "ABIERTA")).long("id")!!
        cobrar(pagos = listOf(PagoVentaItemRequest(TipoPagoVenta.TARJETA, d("30.00"), referencia = "123456")), turno = turno)
        // The first sale puts 30.00 on card into banco. This one puts 10.00 cash into gaveta and
        // 20.00 transfer into banco, so banco holds 30 + 20 = 50.00.
        val id = cobrar(pagos = listOf(PagoVentaItemRequest(TipoPagoVenta.EFECTIVO, d("10.00")), PagoVentaItemRequest(TipoPagoVenta.TRANSFERENCIA, d("20.00"))), turno = turno)
        assertEquals("50.00", e.saldoFuente(banco).toPlainString())

        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        vm.uiState.cuando { it.detalle != null }
        vm.abrirDialogAnular()
        vm.updateMotivoAnulacion("Cobro duplicado")
        // Caja chica has 10 against a refund of 30.00, so the backend must reject it and the sale
        // must stay CONFIRMADA.
        vm.seleccionarFuenteDevolucion(chica)
        vm.confirmarAnulacion()
        assertTrue("Saldo insuficiente" in vm.uiState.cuando { it.anular?.error != null }.anular!!.error!!)
        assertEquals("CONFIRMADA", koin.koin.get<VentaRemoteRepository>().obtenerVenta(id).estadoVenta)
        // After the rejection the same dialog is reused, so only the source changes before
        // confirming again.
        vm.seleccionarFuenteDevolucion(mayor)
        vm.confirmarAnulacion()
        vm.uiState.cuando { it.anular == null && it.detalle?.estadoVenta == "ANULADA" }
        // 500 − 30 = 470.00 leaves Caja mayor. Banco, gaveta and the rejected Caja chica keep
        // their balances.
        assertEquals(listOf("470.00", "50.00", "10.00", "10.00"), listOf(mayor, banco, gaveta, chica).map { e.saldoFuente(it).toPlainString() })
    }

    /** Anula la venta desde su detalle, con la fuente de la devolución si se elige una. */
    private suspend fun anular(id: Long, motivo: String, fuente: Long? = null) {
        // A fresh view model is taken from Koin for each call, then the dialog is opened before
        // the motive is typed.
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        vm.uiState.cuando { it.detalle != null }
        vm.abrirDialogAnular()
        vm.updateMotivoAnulacion(motivo)
        // A source is selected only when one is given, so the refund goes through the default path
        // otherwise.
        fuente?.let(vm::seleccionarFuenteDevolucion)
        vm.confirmarAnulacion()
        // Returns only once the sale shows ANULADA, so callers can check balances straight away.
        vm.uiState.cuando { it.anular == null && it.detalle?.estadoVenta == "ANULADA" }
    }

    @Test
    fun `VEN-05 anula una venta pagada sin fuente de devolucion y lo cobrado queda en la caja`() = runBlocking<Unit> {
        val e = b.empresa(1)
        // This source gets no SALDO_INICIAL, so any balance it shows comes from the sale.
        val caja = e.coleccion("fuentes-dinero").crear(JsonObject(emptyMap()).con("nombre" to "Caja 1", "activa" to true)).long("id")!!
        val turno = e.coleccion("aperturas-caja").crear(JsonObject(emptyMap()).con("fuenteDineroId" to caja, "estadoApertura" to "ABIERTA")).long("id")!!
        anular(cobrar(turno = turno), "Cliente se arrepintió")
        // The 30.00 paid in cash during the shift stays at 30.00 after cancelling, because no
        // refund source was chosen.
        assertEquals("30.00", e.saldoFuente(caja).toPlainString())
    }

    @Test
    fun `VEN-06 devuelve parte de una venta a credito y descuenta el saldo`() = runBlocking<Unit> {
        // cliente writes a row directly into the "clientes" collection and returns its generated
        // id. With nothing paid, the credit sale owes 30.00.
        val id = cobrar(modalidad = "CREDITO", pagado = "0", clienteId = cliente("Ana"))
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        vm.uiState.cuando { it.detalle != null }
        vm.abrirDevolucion()
        val form = vm.uiState.cuando { it.panelMode == VentaPanelMode.DEVOLUCION }.devolucion!!
        // Returns 1 unit of the first form line. The credit portion of 10.00 checked below matches
        // one unit at 10.00.
        vm.setDevolucionCantidad(form.lineas.first().ventaDetalleId, d("1"))
        vm.setDevolucionMotivo(MotivoDevolucion.CAMBIO)
        assertEquals("10.00", vm.uiState.value.devolucion!!.porcionCredito.toFixed(2))
        vm.confirmarDevolucion()
        // The form closes and the list of returns fills only after the backend accepts the return.
        val s = vm.uiState.cuando { it.devolucion == null && it.devoluciones.isNotEmpty() }
        // Outstanding balance 30.00 − 10.00 = 20.00.
        assertEquals("20.00", s.detalle!!.pago!!.saldoPendiente.toFixed(2))
        assertEquals(MotivoDevolucion.CAMBIO.name, s.devoluciones.single().motivo)
    }

    @Test
    fun `VEN-05 VEN-06 la venta saca su stock y la devolucion que reingresa y la anulacion lo regresan, con su kardex`() = runBlocking<Unit> {
        // Saving with the fixed id 1 replaces product 1 so that it tracks stock.
        b.empresa(1).coleccion("productos").guardar(1, JsonObject(emptyMap()).con("id" to 1, "nombre" to "Café", "controlaStock" to true))
        // A sales-floor warehouse is created, and the stock adjustment below goes into it.
        val sala = koin.koin.get<BodegaRepository>().crear(UUID.randomUUID().toString(), CrearBodegaRequest("SAL", "Sala", "SALA_VENTAS")).id
        val inventario = koin.koin.get<InventarioRepository>()
        // Adds 10 units at cost 5.00 to product 1 in that warehouse.
        inventario.ajustePositivo(UUID.randomUUID().toString(), AjusteInventarioRequest(1, sala, d("10"), d("5.00")))
        // Reads page 0 (size 20) of product 1's stock. single() requires exactly one stock row for
        // it.
        suspend fun stock() = inventario.stockPorProducto(1, 0, 20).content.single().cantidadDisponible.toString()
        val id = cobrar(modalidad = "CREDITO", pagado = "0", clienteId = cliente("Ana"))
        // Selling 2 Café leaves 10 − 2 = 8.
        assertEquals("8", stock())
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        vm.uiState.cuando { it.detalle != null }
        vm.abrirDevolucion()
        val form = vm.uiState.cuando { it.panelMode == VentaPanelMode.DEVOLUCION }.devolucion!!
        vm.setDevolucionCantidad(form.lineas.single { it.nombreProducto == "Café" }.ventaDetalleId, d("1"))
        vm.setDevolucionMotivo(MotivoDevolucion.CAMBIO)
        vm.confirmarDevolucion()
        vm.uiState.cuando { it.devolucion == null && it.devoluciones.isNotEmpty() }
        // Returning 1 unit brings it back to 9.
        assertEquals("9", stock())
        vm.abrirDialogAnular()
        vm.updateMotivoAnulacion("Error de cobro")
        vm.confirmarAnulacion()
        vm.uiState.cuando { it.anular == null && it.detalle?.estadoVenta == "ANULADA" }
        // Cancelling brings back only the 1 unit not yet returned, giving 10, not 11.
        assertEquals("10", stock())
        val kardex = inventario.kardex(1, null, 0, 20).content.filter { it.referenciaId == id }
        // The kardex rows for this sale must be exactly one movement each: out 2, return 1, cancel
        // 1. They are compared as a set, so order does not matter.
        assertEquals(setOf("VENTA" to "2", "DEVOLUCION_VENTA" to "1", "ANULACION_VENTA" to "1"), kardex.map { it.tipoMovimiento to it.cantidad.toString() }.toSet())
    }

    @Test
    fun `PRO-16 VEN-05 con inventario simple la existencia a mano baja sola con la venta, sin bloquearla, y vuelve al anularla`() = runBlocking<Unit> {
        // EmpresaBackend is an immutable data class, so the first seeded company is replaced by a
        // copy with SIMPLE inventory.
        b.empresas[0] = b.empresas[0].copy(nivelInventario = "SIMPLE")
        b.empresa(1).coleccion("productos").guardar(1, JsonObject(emptyMap()).con("id" to 1, "nombre" to "Café", "controlaStock" to false))
        val productos = koin.koin.get<ProductoRepository>()
        // Saved with controlaStock false. The first set of an on-hand quantity (10) reports that
        // stock control was switched on, and a second set (1) reports false.
        assertTrue(productos.establecerExistencia(1, d("10"), null, null).controlaStockActivado)
        assertEquals(false, productos.establecerExistencia(1, d("1"), null, null).controlaStockActivado)
        val id = cobrar(modalidad = "CREDITO", pagado = "0", clienteId = cliente("Ana"))
        // Selling 2 with 1 on hand is not blocked and leaves 1 − 2 = −1.
        assertEquals("-1", productos.obtenerPorId(1).producto.stockActual.toString())
        // Cancelled through the repository directly, with no view model, and the 2 units return to
        // give 1.
        koin.koin.get<VentaRemoteRepository>().anularVenta(id, AnularVentaRequest("Error de cobro"))
        assertEquals("1", productos.obtenerPorId(1).producto.stockActual.toString())
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `VEN-06 VEN-05 el efectivo devuelto sale de la fuente elegida y al anular la venta solo sale lo que faltaba devolver`() = runBlocking<Unit> {
        // A cash sale of 30.00, no shift.
        val id = cobrar()
        val e = b.empresa(1)
        // permiteEgresos marks the source as usable for money going out. It starts with 100 from
        // its SALDO_INICIAL.
        val caja = e.coleccion("fuentes-dinero").crear(JsonObject(emptyMap()).con("nombre" to "Caja", "activa" to true, "permiteEgresos" to true)).long("id")!!
        e.coleccion("movimientos-fuente").crear(JsonObject(emptyMap()).con("fuenteDineroId" to caja, "tipoMovimiento" to "SALDO_INICIAL", "monto" to 100))
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        vm.uiState.cuando { it.detalle != null }
        vm.abrirDevolucion()
        // Also waits for the sources to finish loading, so the partial-return source can be
        // chosen.
        val form = vm.uiState.cuando { it.panelMode == VentaPanelMode.DEVOLUCION && it.devolucion?.isCargandoFuentes == false }.devolucion!!
        vm.setDevolucionCantidad(form.lineas.first().ventaDetalleId, d("1"))
        vm.setDevolucionMotivo(MotivoDevolucion.CAMBIO)
        vm.seleccionarFuenteDevolucionParcial(caja)
        vm.confirmarDevolucion()
        vm.uiState.cuando { it.devolucion == null && it.devoluciones.isNotEmpty() }
        // One unit at 10.00 leaves 100 − 10 = 90.00. setScale(2) fixes the scale so the text
        // matches regardless of how the balance was summed.
        assertEquals("90.00", e.saldoFuente(caja).setScale(2).toPlainString())
        // El diálogo nombra lo que falta devolver y eso es lo que sale de la fuente.
        runComposeUiTest {
            // The real detail composable is rendered with the same view model, so the clicks go
            // through its dialog.
            setContent { TiendaAppSaaSTheme { VentaDetalleConAcciones(vm, {}, null) } }
            onNodeWithText("Anular").performClick()
            onNode(hasSetTextAction()).performTextInput("Error de cobro")
            // The sources load asynchronously after the dialog opens, so the source button is
            // clicked only once the list is filled.
            waitUntil(timeoutMillis = 30_000) { vm.uiState.value.anular?.fuentes?.isNotEmpty() == true }
            // Still to refund: 30.00 − 10.00 already returned = 20.00.
            onNodeWithText("¿De dónde sale la devolución de Q 20.00?").assertExists()
            onNodeWithText("Caja").performClick()
            onNodeWithText("Anular venta").performClick()
            onNodeWithText("Se devuelven Q 20.00 desde Caja.").assertExists()
            onNodeWithText("Sí, anular").performClick()
            waitUntil(timeoutMillis = 30_000) { vm.uiState.value.detalle?.estadoVenta == "ANULADA" }
        }
        // Only the remaining 20.00 leaves Caja: 90 − 20 = 70.00.
        assertEquals("70.00", e.saldoFuente(caja).toPlainString())
    }

    @Test
    fun `VEN-07 un abono mayor al saldo se rechaza y uno valido deja la venta pagada`() = runBlocking<Unit> {
        val repo = koin.koin.get<VentaRemoteRepository>()
        val id = cobrar(modalidad = "CREDITO", pagado = "0", clienteId = cliente("Luis"))
        // 31 exceeds the 30.00 owed. Failed answers are not stored for idempotency, and the next
        // payment uses a different key anyway.
        val error = assertFailsWith<BackendException> {
            repo.registrarAbono("k1", id, com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarAbonoRequest(
                pagos = listOf(PagoVentaItemRequest(TipoPagoVenta.EFECTIVO, d("31")))))
        }
        assertEquals(400, error.statusCode)
        assertEquals("ABONO_EXCEDE_SALDO", error.codigo)
        repo.registrarAbono("k2", id, com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarAbonoRequest(
            pagos = listOf(PagoVentaItemRequest(TipoPagoVenta.EFECTIVO, d("30")))))
        // Paying exactly 30 clears the balance.
        assertEquals("PAGADO", repo.obtenerVenta(id).pago!!.estadoPago)
        // A payment is not recorded as a return.
        assertNull(repo.listarDevoluciones(id).firstOrNull())
    }
    @Test
    fun `VEN-02 escanear el codigo de un ticket encuentra su venta y un codigo ajeno no`() = runBlocking<Unit> {
        val id = cobrar()
        val vm = koin.koin.get<VentasViewModel>()
        // The codec turns the sale id into the ticket barcode. The !! asserts that it produced
        // one.
        vm.buscarPorCodigoBarras(com.gartadex.TiendaAppSaaS.core.util.codigo.VentaCodigoBarrasCodec.codificar(id)!!)
        assertEquals(id, vm.uiState.cuando { it.escaneoFila != null }.escaneoFila!!.id)
        // A code the codec did not produce must find no sale and show the message.
        vm.buscarPorCodigoBarras("7501234567890")
        assertEquals("Ese código no corresponde a un ticket de venta.", vm.uiState.value.escaneoSinResultado)
    }

    @Test
    fun `VEN-03 exporta el listado de ventas a Excel`() = runBlocking<Unit> {
        cobrar()
        val vm = koin.koin.get<VentasViewModel>()
        vm.exportar(com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato.EXCEL)
        // Waits for the exported file emitted by the view model.
        val archivo = withTimeout(30_000) { vm.archivoExportado.first() }
        kotlin.test.assertTrue(archivo.nombre.endsWith(".xlsx"))
        // An .xlsx file is a ZIP container, and ZIP data begins with the bytes "PK".
        assertEquals("PK", String(archivo.contenido.copyOfRange(0, 2)))
    }

    @Test
    fun `VEN-10 marca incobrable una venta a credito y rechaza una ya pagada`() = runBlocking<Unit> {
        // A credit sale owing 30.00 can be marked uncollectable.
        val credito = cobrar(modalidad = "CREDITO", pagado = "0", clienteId = cliente("Rosa"))
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(credito)
        vm.uiState.cuando { it.detalle != null }
        vm.abrirDialogIncobrable()
        vm.confirmarIncobrable()
        assertEquals("INCOBRABLE", vm.uiState.cuando { it.incobrable == null && it.detalle?.pago?.estadoPago == "INCOBRABLE" }.detalle!!.pago!!.estadoPago)
        // A fully paid cash sale has nothing owed, so the backend answers SIN_SALDO.
        val error = assertFailsWith<BackendException> { koin.koin.get<VentaRemoteRepository>().marcarIncobrable(cobrar()) }
        assertEquals("SIN_SALDO", error.codigo)
    }

    @Test
    fun `VEN-12 descarta un borrador y deja de existir`() = runBlocking<Unit> {
        val repo = koin.koin.get<VentaRemoteRepository>()
        // crearVenta only creates the sale, with no payment confirmation, so it stays a
        // discardable draft.
        val id = repo.crearVenta(UUID.randomUUID().toString(), CrearVentaRequest(tipoVenta = TipoVenta.DIRECTA, modalidadPago = "CONTADO",
            lineas = listOf(LineaVentaRequest(productoId = 1, nombreProducto = "Café", cantidad = d("1"), precioUnitario = d("10.00"))))).id
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        vm.uiState.cuando { it.detalle != null }
        vm.abrirDialogDescartar()
        vm.updateMotivoDescarte("Cliente se fue")
        vm.confirmarDescarte()
        // Discarding is reported through the one-shot evento flow, not through uiState.
        assertEquals(com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleEvento.Descartada, withTimeout(30_000) { vm.evento.first() })
        // Once discarded, the sale no longer exists and reading it gives 404.
        assertEquals(404, assertFailsWith<BackendException> { repo.obtenerVenta(id) }.statusCode)
    }
    @Test
    fun `EMPR-09 estado de la facturacion electronica, sin activar y activada`() = runBlocking<Unit> {
        // The FEL activation module is added to the container that is already running.
        koin.koin.loadModules(listOf(com.gartadex.TiendaAppSaaS.feature.fel_activacion.di.felActivacionModule))
        val vm = koin.koin.get<com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui.FelActivacionViewModel>()
        vm.cargar()
        vm.uiState.cuando { it is com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui.FelActivacionUiState.NoActivado }
        // Writing the document straight into the store simulates activation. guardarDocumento also
        // emits a general change event.
        b.empresa(1).guardarDocumento("fel-activacion", JsonObject(emptyMap()).con("activo" to true, "estado" to "ACTIVO", "nitEmisor" to "1234567"))
        // A reload is needed, because the view model already holds the NoActivado state.
        vm.refrescar()
        val s = vm.uiState.cuando { it is com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui.FelActivacionUiState.Success }
            as com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui.FelActivacionUiState.Success
        assertEquals(com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain.EstadoFel.ACTIVO, s.data.estado)
        assertEquals("1234567", s.data.fiscal.nit)
    }
    @Test
    fun `VEN-11 reasigna la venta a otro cliente, con motivo obligatorio`() = runBlocking<Unit> {
        // allowOverride replaces the throwing ClienteRepository proxy with the real one, so the
        // client search reaches the backend.
        koin.koin.loadModules(listOf(com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule), allowOverride = true)
        val beto = cliente("Beto Pérez")
        val id = cobrar(modalidad = "CREDITO", pagado = "0", clienteId = cliente("Ana"))
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        vm.uiState.cuando { it.detalle != null }
        vm.abrirDialogCambiarCliente()
        // Typing waits until the dialog's initial search has finished.
        vm.uiState.cuando { it.cambiarCliente?.cargandoBusqueda == false }
        vm.updateBusquedaClienteReasignar("beto")
        // single() asserts that "beto" matches only one client.
        vm.seleccionarClienteReasignar(vm.uiState.value.cambiarCliente!!.sugerencias.single())
        vm.confirmarReasignarCliente()
        assertEquals("El motivo es obligatorio", vm.uiState.value.cambiarCliente?.motivoError)
        vm.updateMotivoReasignarCliente("Se cobró al cliente equivocado")
        vm.confirmarReasignarCliente()
        // The condition waits for the reloaded detail to show Beto's id, then compares the name.
        assertEquals("Beto Pérez", vm.uiState.cuando { it.cambiarCliente == null && it.detalle?.clienteId == beto }.detalle!!.nombreCliente)
    }

    @Test
    fun `VEN-16 certifica la venta a consumidor final y rechaza un correo mal escrito`() = runBlocking<Unit> {
        val id = cobrar()
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        vm.uiState.cuando { it.detalle != null }
        vm.abrirCertificarFel()
        val todo = com.gartadex.TiendaAppSaaS.feature.ventas.ui.CertificarFelSeleccion(total = true, lineaIds = emptyList(), certificarConFechaHoy = true)
        // A malformed email is rejected locally, so the error is read at once without waiting.
        vm.setFelReceptorCorreo("sin-arroba")
        vm.certificarFel(todo)
        assertEquals("El correo del receptor no tiene un formato válido", vm.uiState.value.fel?.errorMessage)
        // An empty email is accepted and certification goes ahead.
        vm.setFelReceptorCorreo("")
        vm.certificarFel(todo)
        val s = vm.uiState.cuando { it.fel == null && it.detalle?.estadoCertificacion == "DTE_COMPLETA" }
        // The whole sale is certified with today's date, and the receiver recorded is "CF".
        assertEquals("CF", s.detalle!!.receptorNit)
    }
    @Test
    fun `VEN-09 VEN-13 completa los datos de un abono con tarjeta y comparte el enlace de seguimiento`() = runBlocking<Unit> {
        val id = cobrar(modalidad = "CREDITO", pagado = "0", clienteId = cliente("Marta"))
        // A card payment of 10 on a credit sale, so the detail lists exactly one payment.
        koin.koin.get<VentaRemoteRepository>().registrarAbono("k3", id, com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarAbonoRequest(
            pagos = listOf(PagoVentaItemRequest(TipoPagoVenta.TARJETA, d("10")))))
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        val abono = vm.uiState.cuando { it.detalle != null }.detalle!!.pago!!.abonos.single()
        // Adds card digits and an authorization reference to that payment, then waits until the
        // reloaded detail shows them.
        vm.actualizarDatosAbono(abono.id, "4242", "AUT-991")
        val editado = vm.uiState.cuando { it.detalle?.pago?.abonos?.singleOrNull()?.terminacionTarjeta == "4242" }.detalle!!.pago!!.abonos.single()
        assertEquals("AUT-991", editado.referencia)
        // The share state carries the tracking URL, which must contain the /seguimiento/ path.
        vm.compartirSeguimiento()
        kotlin.test.assertTrue("/seguimiento/" in vm.uiState.cuando { it.compartirSeguimiento != null }.compartirSeguimiento!!.url)
    }
}
