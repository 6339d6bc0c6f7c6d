package com.gartadex.TiendaAppSaaS.ventas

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
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.domain.CajaFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoDevolucion
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CobrarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.LineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaFiltroCampo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaPanelMode
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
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
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    /** Repositorios de otras partes que el detalle recibe y estos casos no usan. */
    private inline fun <reified T> sinUso(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { p, m, a ->
            when (m.name) { "toString" -> "sinUso"; "hashCode" -> 0; "equals" -> p === a?.get(0); else -> error("no usado: ${m.name}") }
        } as T

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // El backend con las rutas de ventas añadidas a las de la base (sesión, errores, replays).
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }
        servidor.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        val otros = module {
            single { sinUso<ClienteRepository>() }
            single { sinUso<FuenteDineroRepository>() }
            single { sinUso<CajaFisicaRepository>() }
        }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule, otros, ventasModule)
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            withTimeout(5_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(5_000) { first(condicion) }

    private fun d(v: String) = Decimal(v)

    /** Cobra en el servidor una venta (como el POS) y devuelve su id. */
    private fun cliente(nombre: String): Long =
        b.empresa(1).coleccion("clientes").crear(JsonObject(emptyMap()).con("nombreCompleto" to nombre)).long("id")!!

    private suspend fun cobrar(modalidad: String = "CONTADO", pagado: String = "30.00", clienteId: Long? = null): Long =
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
                ConfirmarVentaRequest(pagos = listOf(PagoVentaItemRequest(TipoPagoVenta.EFECTIVO, d(pagado))).filter { it.monto.signum() > 0 }),
            ),
        ).id

    @Test
    fun `VEN-01 lista las ventas de hoy, filtra por estado y pagina`() = runBlocking<Unit> {
        val primera = cobrar()
        cobrar()
        val vm = koin.koin.get<VentasViewModel>()
        vm.cargarSiEsNecesario()
        val s = vm.uiState.cuando { it.cargado && !it.isLoading }
        assertEquals(2, s.page.content.size)
        assertEquals("30.00", s.page.content.first { it.id == primera }.total.toFixed(2))

        vm.abrirFiltroAvanzado()
        vm.updateFiltroDraft(vm.uiState.value.filtroDraft.copy(estado = EstadoVenta.ANULADA))
        vm.aplicarFiltroAvanzado()
        assertEquals(0, vm.uiState.cuando { it.filtroEstado == EstadoVenta.ANULADA && !it.isLoading && it.page.totalElements == 0L }.page.content.size)
        vm.quitarFiltro(VentaFiltroCampo.ESTADO)
        assertEquals(2L, vm.uiState.cuando { it.filtroEstado == null && !it.isLoading && it.page.totalElements > 0 }.page.totalElements)
    }

    @Test
    fun `VEN-04 y VEN-05 abre el detalle y anula la venta con su motivo`() = runBlocking<Unit> {
        val id = cobrar()
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        val s = vm.uiState.cuando { it.detalle != null }
        assertEquals(2, s.detalle!!.lineas.size)
        assertEquals("PAGADO", s.detalle!!.pago!!.estadoPago)

        vm.abrirDialogAnular()
        vm.confirmarAnulacion()
        assertEquals("El motivo es obligatorio", vm.uiState.value.anular?.motivoError)
        vm.updateMotivoAnulacion("Cliente se arrepintió")
        vm.seleccionarFuenteDevolucion(77L)
        vm.confirmarAnulacion()
        val anulada = vm.uiState.cuando { it.anular == null && it.detalle?.estadoVenta == "ANULADA" }
        assertEquals("Cliente se arrepintió", anulada.detalle!!.motivoActualizacion)
    }

    @Test
    fun `VEN-06 devuelve parte de una venta a credito y descuenta el saldo`() = runBlocking<Unit> {
        val id = cobrar(modalidad = "CREDITO", pagado = "0", clienteId = cliente("Ana"))
        val vm = koin.koin.get<VentaDetalleViewModel>()
        vm.abrir(id)
        vm.uiState.cuando { it.detalle != null }
        vm.abrirDevolucion()
        val form = vm.uiState.cuando { it.panelMode == VentaPanelMode.DEVOLUCION }.devolucion!!
        vm.setDevolucionCantidad(form.lineas.first().ventaDetalleId, d("1"))
        vm.setDevolucionMotivo(MotivoDevolucion.CAMBIO)
        assertEquals("10.00", vm.uiState.value.devolucion!!.porcionCredito.toFixed(2))
        vm.confirmarDevolucion()
        val s = vm.uiState.cuando { it.devolucion == null && it.devoluciones.isNotEmpty() }
        assertEquals("20.00", s.detalle!!.pago!!.saldoPendiente.toFixed(2))
        assertEquals(MotivoDevolucion.CAMBIO.name, s.devoluciones.single().motivo)
    }

    @Test
    fun `VEN-07 un abono mayor al saldo se rechaza y uno valido deja la venta pagada`() = runBlocking<Unit> {
        val repo = koin.koin.get<VentaRemoteRepository>()
        val id = cobrar(modalidad = "CREDITO", pagado = "0", clienteId = cliente("Luis"))
        val error = assertFailsWith<BackendException> {
            repo.registrarAbono("k1", id, com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarAbonoRequest(
                pagos = listOf(PagoVentaItemRequest(TipoPagoVenta.EFECTIVO, d("31")))))
        }
        assertEquals(400, error.statusCode)
        assertEquals("ABONO_EXCEDE_SALDO", error.codigo)
        repo.registrarAbono("k2", id, com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarAbonoRequest(
            pagos = listOf(PagoVentaItemRequest(TipoPagoVenta.EFECTIVO, d("30")))))
        assertEquals("PAGADO", repo.obtenerVenta(id).pago!!.estadoPago)
        assertNull(repo.listarDevoluciones(id).firstOrNull())
    }
}
