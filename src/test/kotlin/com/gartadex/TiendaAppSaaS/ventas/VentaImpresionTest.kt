/*
 * Tests printing from the sale detail view model against a stub backend, which Ktor CIO serves on
 * a random loopback port, while a local ServerSocket stands in for the network printer. Setup
 * seeds and starts the backend, opens the socket, and saves a printer entry that points at the
 * socket's port. It then builds the Koin graph and logs in, waiting until the session has
 * permissions. Each test charges a sale with cobrar, opens it with abierta, triggers a print,
 * takes the bytes that reached the socket through ticket, and checks the text. Before the next
 * print it waits for Exito with impreso, because the accept thread and the tests share the
 * recibidos queue.
 */
package com.gartadex.TiendaAppSaaS.ventas

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.ImpresoraGuardada
import com.gartadex.TiendaAppSaaS.desktop.impresion.PreferenciasImpresora
import com.gartadex.TiendaAppSaaS.desktop.impresion.desktopImpresionModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.AperturaCajaApiService
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.domain.CajaFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CertificarFelRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CobrarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.LineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.feature.ventas.model.ContenidoDocumentoVenta
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.client.HttpClient
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertFalse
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

/** Impresión del detalle de venta (ticket, factura FEL y venta, estado de cuenta) en una impresora de red local. */
@Timeout(120)
class VentaImpresionTest {
    /**
     * JUnit gives each test a fresh folder, and both impresora.properties and sesion.properties
     * live in it, so no test sees another test's printer or session.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend
    private lateinit var socket: ServerSocket
    /**
     * Holds one element per accepted connection, containing everything the client wrote before
     * closing, so one print job normally yields one element.
     */
    private val recibidos = LinkedBlockingQueue<ByteArray>()

    /**
     * Builds a JDK dynamic proxy for interface T, so T must be an interface. It answers only
     * toString, hashCode and equals, which Koin can call safely, and any other call throws "no
     * usado", so a test that touches the repository fails at once.
     */
    private inline fun <reified T> sinUso(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { p, m, a ->
            when (m.name) { "toString" -> "sinUso"; "hashCode" -> 0; "equals" -> p === a?.get(0); else -> error("no usado: ${m.name}") }
        } as T

    @BeforeTest
    fun arrancar() {
        // This runs before the Koin graph is built, so anything that reads the property while the
        // modules are created sees the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }
        servidor.start(wait = false)
        // The real port is only known once the connector has bound, so this waits for it. The port
        // then becomes part of the base URL passed to networkModule.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        socket = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        // A daemon thread does not keep the JVM alive. readBytes reads each connection to end of
        // stream before queueing it. When cerrar closes the socket, accept throws, runCatching
        // absorbs the error, and the loop ends.
        thread(isDaemon = true) { runCatching { while (true) socket.accept().use { recibidos.put(it.getInputStream().readBytes()) } } }
        // Written before Koin starts, so the printing code finds a single active RED printer whose
        // port is the local socket.
        PreferenciasImpresora(carpeta.resolve("impresora.properties")).guardarImpresoras(listOf(
            ImpresoraGuardada(nombre = "Mostrador", tipo = "RED", host = "127.0.0.1", puerto = socket.localPort, activa = true)))
        // Three repositories become fail-fast proxies. The printer preferences and
        // EtiquetadoraDesktop both read the same temp file written above.
        val otros = module {
            single { sinUso<ClienteRepository>() }
            single { sinUso<FuenteDineroRepository>() }
            single { sinUso<CajaFisicaRepository>() }
            single { AperturaCajaApiService(get<HttpClient>()) }
            single { PreferenciasImpresora(carpeta.resolve("impresora.properties")) }
            single { EtiquetadoraDesktop(carpeta.resolve("impresora.properties")) }
        }
        koin = koinApplication {
            // Overriding is allowed, so if an earlier module defines the same types as otros, the
            // later definitions in otros replace them instead of failing.
            allowOverride(true)
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule, ventasModule, desktopImpresionModule, otros)
        }
        // The tests start only after login has produced non-empty permisos, waiting at most 30 s,
        // so the view model's permission checks see a full session.
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        // Koin closes first, then the server stops with a 100 ms grace period and a 1000 ms
        // timeout. Closing the socket last ends the accept thread.
        koin.close()
        servidor.stop(100, 1000)
        socket.close()
    }

    /**
     * A StateFlow replays its current value, so a condition that is already true returns at once.
     * Otherwise this waits up to 30 s for a matching state.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Waits up to 20 s for the next job. ISO-8859-1 maps each byte to one char, so any byte
     * sequence decodes and ASCII words can be searched.
     */
    private fun ticket(): String = (recibidos.poll(20, TimeUnit.SECONDS) ?: error("no llegó nada")).toString(Charsets.ISO_8859_1)

    /**
     * Every call uses a fresh UUID. The two lines total 30.00: 2 × 10.00 = 20.00 for Cafe plus 5 ×
     * 2.00 = 10.00 for Pan. The filter drops the cash payment when its amount is not positive, so
     * "0" sends no payments.
     */
    private suspend fun cobrar(modalidad: String = "CONTADO", pagado: String = "30.00", clienteId: Long? = null): Long =
        koin.koin.get<VentaRemoteRepository>().cobrarVenta(
            UUID.randomUUID().toString(),
            CobrarVentaRequest(
                CrearVentaRequest(
                    tipoVenta = TipoVenta.DIRECTA, modalidadPago = modalidad, clienteId = clienteId,
                    lineas = listOf(
                        LineaVentaRequest(productoId = 1, nombreProducto = "Cafe", cantidad = Decimal("2"), precioUnitario = Decimal("10.00")),
                        LineaVentaRequest(productoId = 2, nombreProducto = "Pan", cantidad = Decimal("5"), precioUnitario = Decimal("2.00")),
                    ),
                ),
                ConfirmarVentaRequest(pagos = listOf(PagoVentaItemRequest(TipoPagoVenta.EFECTIVO, Decimal(pagado))).filter { it.monto.signum() > 0 }),
            ),
        ).id

    /**
     * Each call takes a view model from Koin and waits until the detail has loaded. It asserts
     * puedeImprimir so that a failing print test points at permissions rather than at the printer.
     */
    private suspend fun abierta(id: Long): VentaDetalleViewModel {
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        vm.uiState.cuando { it.detalle != null }
        assertTrue(vm.puedeImprimir)
        return vm
    }

    /**
     * Resetting back to Idle matters because cuandoLibre uses the Idle state to tell whether a new
     * action was accepted.
     */
    private suspend fun VentaDetalleViewModel.impreso() {
        uiState.cuando { it.impresion == EstadoImpresion.Exito }
        resetearImpresion()
    }

    /** Repite [accion] hasta que el ViewModel la acepta: el trabajo anterior suelta su turno justo después de Exito. */
    private suspend fun VentaDetalleViewModel.cuandoLibre(accion: () -> Unit) = withTimeout(30_000) {
        // An action counts as accepted once the state leaves Idle. Until then it retries every 20
        // ms, with an overall limit of 30 s.
        while (true) { accion(); if (uiState.value.impresion != EstadoImpresion.Idle) break; delay(20) }
    }

    @Test
    fun `VEN-14 imprime el ticket de una venta y el estado de cuenta de una a credito`() = runBlocking<Unit> {
        val vm = abierta(cobrar())
        vm.imprimir()
        val t = ticket()
        assertTrue("Cafe" in t && "Pan" in t && "30.00" in t, t)
        // This sale has no FEL certification, so the ticket must not contain the tax-document
        // header.
        assertFalse("DOCUMENTO TRIBUTARIO" in t, t)
        vm.impreso()

        // The client is created directly in company 1's clientes collection of the stub, bypassing
        // the ClienteRepository proxy.
        val cliente = b.empresa(1).coleccion("clientes").crear(JsonObject(emptyMap()).con("nombreCompleto" to "Sofia")).long("id")
        val credito = abierta(cobrar("CREDITO", "12.00", cliente))
        credito.imprimirEstadoCuenta()
        val estado = ticket()
        // A credit sale of 30.00 with 12.00 paid leaves a balance of 30.00 − 12.00 = 18.00.
        assertTrue("ESTADO DE CUENTA" in estado && "18.00" in estado, estado)
        credito.impreso()
    }

    @Test
    fun `VEN-14 en una venta facturada en parte elige la factura o imprime factura y venta`() = runBlocking<Unit> {
        val id = cobrar()
        val cafe = koin.koin.get<VentaRemoteRepository>().obtenerVenta(id).lineas.first { it.nombreProducto == "Cafe" }.id
        // Only the Cafe line is certified, which leaves the sale partly invoiced.
        koin.koin.get<FelRepository>().certificar(CertificarFelRequest(ventaId = id, ventaDetalleIds = listOf(cafe), receptorNit = "CF"))
        val vm = abierta(id)
        vm.imprimir()
        assertTrue(vm.uiState.value.eligiendoDocumento, "una venta DTE_PARCIAL pide elegir el documento")
        // Choosing a document must happen before anything is sent, so the socket has received
        // nothing yet.
        assertTrue(recibidos.isEmpty())
        vm.elegirDocumento(ContenidoDocumentoVenta.FACTURA)
        val factura = ticket()
        // The invoice covers only Cafe, 2 × 10.00 = 20.00, and leaves Pan out.
        assertTrue("DOCUMENTO TRIBUTARIO" in factura && "Cafe" in factura && "20.00" in factura, factura)
        assertFalse("Pan" in factura, factura)
        vm.impreso()

        vm.cuandoLibre(vm::imprimirFacturaYVenta)
        // The queue keeps arrival order, so the first job is expected to be the invoice and the
        // second the full sale ticket.
        val primero = ticket()
        val segundo = ticket()
        assertTrue("DOCUMENTO TRIBUTARIO" in primero && "Pan" !in primero, primero)
        assertTrue("Cafe" in segundo && "Pan" in segundo && "30.00" in segundo, segundo)
        assertFalse("DOCUMENTO TRIBUTARIO" in segundo, "el ticket de venta no es la factura: $segundo")
        vm.impreso()
    }
}
