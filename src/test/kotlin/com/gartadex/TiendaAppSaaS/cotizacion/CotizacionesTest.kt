package com.gartadex.TiendaAppSaaS.cotizacion

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.cotizacion.data.sync.CotizacionSyncUploader
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaAperturaItemResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.domain.CajaFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CambiarEstadoCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CrearCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.LineaCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionesViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.lang.reflect.Proxy
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Cotizaciones (lista, exportación, detalle, estados, despacho a venta, subida offline) contra el backend de prueba. */
@Timeout(120)
class CotizacionesTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    /** Repositorios de otras partes que los módulos reciben; el de caja responde con un turno propio abierto. */
    private inline fun <reified T> deOtraParte(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { p, m, a ->
            when (m.name) {
                "toString" -> "otraParte"; "hashCode" -> 0; "equals" -> p === a?.get(0)
                "listarCajasParaApertura" -> listOf(CajaAperturaItemResponse(1, estadoOperativo = "EN_OPERACION", esAperturaPropia = true))
                else -> error("no usado: ${m.name}")
            }
        } as T

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        val otros = module {
            single { deOtraParte<ClienteRepository>() }
            single { deOtraParte<FuenteDineroRepository>() }
            single { deOtraParte<CajaFisicaRepository>() }
            single { deOtraParte<AperturaCajaRepository>() }
        }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule, otros, ventasModule, cotizacionModule)
        }
        runBlocking {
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

    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    private fun d(v: String) = Decimal(v)

    private val repo get() = koin.koin.get<CotizacionRepository>()

    /** Crea una cotización como la sube el POS: 2 × 10.00 (lista 12.00) y 5 × 2.00. */
    private suspend fun cotizar(vence: String? = null, referencia: String = "Juan"): Long = repo.crear(
        CrearCotizacionRequest(
            fechaEmision = "2026-05-10", fechaVencimiento = vence, nombreReferencia = referencia,
            lineas = listOf(
                LineaCotizacionRequest(1, "Café", d("2"), d("10.00"), precioLista = d("12.00"), orden = 1),
                LineaCotizacionRequest(2, "Pan", d("5"), d("2.00"), orden = 2),
            ),
        ),
    ).id

    private suspend fun detalleAbierto(id: Long): CotizacionDetalleViewModel {
        val vm = koin.koin.get<CotizacionDetalleViewModel>()
        vm.abrir(id)
        vm.uiState.cuando { it.detalle != null && !it.isLoading }
        return vm
    }

    @Test
    fun `COT-01 lista las cotizaciones, filtra por estado y pagina`() = runBlocking<Unit> {
        val primera = cotizar()
        cotizar(referencia = "Ana")
        cotizar(referencia = "Luis")
        repo.cambiarEstado(primera, CambiarEstadoCotizacionRequest("ENVIADA"))
        val vm = koin.koin.get<CotizacionesViewModel>()
        vm.cargarSiEsNecesario()
        val s = vm.uiState.cuando { it.cargado && !it.isLoading }
        assertEquals(listOf("COT-000003", "COT-000002", "COT-000001"), s.page.content.map { it.numeroDocumento })
        assertEquals("30.00", s.page.content.last().total.toFixed(2))

        vm.cambiarEstado(EstadoCotizacion.ENVIADA)
        assertEquals(listOf(primera), vm.uiState.cuando { it.listaConsulta?.estado == "ENVIADA" && !it.isLoading }.page.content.map { it.id })
        vm.cambiarEstado(null)
        vm.cambiarPageSize(2)
        val pag = vm.uiState.cuando { it.listaConsulta?.size == 2 && it.listaConsulta?.estado == null && !it.isLoading }
        assertEquals(2, pag.page.totalPages)
        vm.cargarPagina(1)
        assertEquals(listOf(primera), vm.uiState.cuando { it.page.number == 1 && !it.isLoading }.page.content.map { it.id })
    }

    @Test
    fun `COT-02 exporta las cotizaciones filtradas a PDF`() = runBlocking<Unit> {
        cotizar()
        val vm = koin.koin.get<CotizacionesViewModel>()
        vm.cargarSiEsNecesario()
        vm.uiState.cuando { it.cargado && !it.isLoading }
        assertTrue(vm.puedeExportar)
        vm.exportar(ExportFormato.PDF)
        val archivo = withTimeout(30_000) { vm.archivoExportado.first() }
        assertTrue(archivo.nombre.startsWith("export_cotizaciones_") && archivo.nombre.endsWith(".pdf"))
        assertEquals("%PDF", archivo.contenido.copyOfRange(0, 4).decodeToString())
    }

    @Test
    fun `COT-03 abre el documento de una cotizacion con sus totales`() = runBlocking<Unit> {
        val id = cotizar(vence = "2020-01-01")
        val s = detalleAbierto(id).uiState.value
        val cab = s.cabecera!!
        assertEquals("COT-000001", cab.documento)
        assertEquals("Juan", cab.cliente)
        assertEquals("30.00", cab.total.toFixed(2))
        assertEquals("3.21", cab.totalImpuesto.toFixed(2))
        assertTrue(cab.vencida, "venció en 2020")
        assertEquals("4.00", s.detalle!!.totalDescuento.toFixed(2))
        assertFalse(s.puedeDespachar, "una vencida no se despacha")
    }

    @Test
    fun `COT-04 cambia el estado y una anulada ya no cambia`() = runBlocking<Unit> {
        val id = cotizar()
        repo.cambiarEstado(id, CambiarEstadoCotizacionRequest("ANULADA"))
        val vm = detalleAbierto(id)
        assertEquals(EstadoCotizacion.ANULADA, vm.uiState.value.cabecera!!.estado)
        assertFalse(vm.uiState.value.accionesDocumento)
        val e = assertFailsWith<BackendException> { repo.cambiarEstado(id, CambiarEstadoCotizacionRequest("ENVIADA")) }
        assertEquals(409, e.statusCode)
    }

    @Test
    fun `COT-05 despacha una cotizacion a una venta que se cobra en caja`() = runBlocking<Unit> {
        val id = cotizar()
        val vm = detalleAbierto(id)
        vm.verificarTurno()
        vm.uiState.cuando { it.puedeDespachar }
        vm.abrirDespachar()
        vm.confirmarDespachar()
        val despacho = vm.uiState.cuando { it.despachar?.exito == true }.despachar!!
        assertEquals("V-000001", despacho.ventaNumero)
        assertEquals(EstadoCotizacion.CONVERTIDA, vm.uiState.cuando { it.cabecera?.estado == EstadoCotizacion.CONVERTIDA }.cabecera!!.estado)

        // La venta queda como borrador de la parte de ventas y la caja la cobra.
        val ventas = koin.koin.get<VentaRemoteRepository>()
        val venta = ventas.obtenerVenta(despacho.ventaId!!)
        assertEquals(id, venta.cotizacionId)
        assertEquals("30.00", venta.total.toFixed(2))
        val cobrada = ventas.confirmarVenta(venta.id, ConfirmarVentaRequest(pagos = listOf(PagoVentaItemRequest(TipoPagoVenta.EFECTIVO, d("30.00")))))
        assertEquals("CONFIRMADA", cobrada.estadoVenta)

        // Una convertida no se despacha otra vez.
        val e = assertFailsWith<BackendException> { repo.convertirAVenta(id, 1) }
        assertEquals(409, e.statusCode)
    }

    @Test
    fun `COT-08 y SYNC-05 sube las cotizaciones hechas sin conexion, una sola vez`() = runBlocking<Unit> {
        val sesion = withTimeout(30_000) { koin.koin.get<SessionManager>().userInfo.first { it != null }!! }
        val db = DatabaseManager(carpeta.resolve("datos"))
        val base = db.getDatabase(sesion.empresaId)
        val local = base.cotizacionEnCursoDao().insertar(CotizacionEnCursoEntity(
            uuidSync = "cot-local-1", usuarioEmpresaId = sesion.usuarioEmpresaId, nombreReferencia = "Mostrador",
            estado = "LOCAL_CONFIRMADA", fechaCreacion = System.currentTimeMillis(), fechaActualizacion = System.currentTimeMillis(),
        ))
        base.cotizacionEnCursoDetalleDao().insertar(CotizacionEnCursoDetalleEntity(
            cotizacionEnCursoId = local, productoId = 7, productoNombreSnapshot = "Azúcar",
            cantidad = 30_000, precioUnitario = 45_000, subtotal = 135_000,
        ))
        val uploader = CotizacionSyncUploader(db, koin.koin.get(), repo)
        val r = uploader.subirPendientes(sesion.usuarioEmpresaId)
        assertEquals(1, r.subidas)
        val fila = base.cotizacionEnCursoDao().getById(local)!!
        val enServidor = b.empresa(sesion.empresaId).coleccion("cotizaciones").todos().single()
        assertEquals(enServidor.long("id"), fila.remoteId)
        assertEquals("cot-local-1", enServidor.texto("uuidSync"))
        assertEquals("13.50", enServidor.texto("total")?.toBigDecimal()?.setScale(2)?.toPlainString())

        // Ya subida, no se vuelve a mandar ni se duplica.
        assertEquals(0, uploader.subirPendientes(sesion.usuarioEmpresaId).subidas)
        assertEquals(1, b.empresa(sesion.empresaId).coleccion("cotizaciones").todos().size)
        db.closeAll()
    }
}
