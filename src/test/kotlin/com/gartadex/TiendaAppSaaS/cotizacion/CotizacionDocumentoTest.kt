package com.gartadex.TiendaAppSaaS.cotizacion

import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.compartir.TipoDocumentoCompartido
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
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CrearCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.LineaCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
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
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Documento de una cotización: impresión en la impresora del equipo y compartir como archivo. */
@Timeout(120)
class CotizacionDocumentoTest {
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
        val sinFel = Proxy.newProxyInstance(FelRepository::class.java.classLoader, arrayOf(FelRepository::class.java)) { _, m, _ ->
            error("no usado: ${m.name}")
        } as FelRepository
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule, desktopImpresionModule, cotizacionModule,
                module {
                    single { sinFel }
                    single { AperturaCajaApiService(get<HttpClient>()) }
                    single { PreferenciasImpresora(carpeta.resolve("impresora.properties")) }
                    single { EtiquetadoraDesktop(carpeta.resolve("impresora.properties")) }
                })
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

    /** Cotización de 2 × 10.00 y 5 × 2.00 a un cliente con NIT, abierta en el panel del documento. */
    private suspend fun abierta(): CotizacionDetalleViewModel {
        val cliente = b.empresa(1).coleccion("clientes").crear(JsonObject(emptyMap()).con("nombreCompleto" to "Juan Pérez", "nit" to "1234567")).long("id")
        val id = koin.koin.get<CotizacionRepository>().crear(CrearCotizacionRequest(
            fechaEmision = "2026-05-10", nombreReferencia = "Juan", clienteId = cliente,
            lineas = listOf(
                LineaCotizacionRequest(1, "Cafe", Decimal("2"), Decimal("10.00"), orden = 1),
                LineaCotizacionRequest(2, "Pan", Decimal("5"), Decimal("2.00"), orden = 2),
            ),
        )).id
        val vm = koin.koin.get<CotizacionDetalleViewModel>()
        vm.abrir(id)
        vm.uiState.cuando { it.detalle != null && !it.isLoading }
        return vm
    }

    @Test
    fun `COT-06 imprime la cotizacion en la impresora de red del equipo`() = runBlocking<Unit> {
        val socket = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        val recibidos = LinkedBlockingQueue<ByteArray>()
        thread(isDaemon = true) { runCatching { while (true) socket.accept().use { recibidos.put(it.getInputStream().readBytes()) } } }
        socket.use {
            koin.koin.get<PreferenciasImpresora>().guardarImpresoras(listOf(
                ImpresoraGuardada(nombre = "Mostrador", tipo = "RED", host = "127.0.0.1", puerto = socket.localPort, activa = true)))
            val vm = abierta()
            assertTrue(vm.puedeImprimir)
            vm.imprimir()
            val ticket = (recibidos.poll(20, TimeUnit.SECONDS) ?: error("no llegó nada")).toString(Charsets.ISO_8859_1)
            assertTrue("Pan" in ticket && "30.00" in ticket, ticket)
            assertEquals(EstadoImpresion.Exito, vm.uiState.cuando { it.impresion == EstadoImpresion.Exito }.impresion)
        }
    }

    @Test
    fun `COT-07 comparte la cotizacion como PDF e imagen`() = runBlocking<Unit> {
        val vm = abierta()
        assertTrue(vm.puedeCompartir)
        vm.compartir()
        val doc = vm.uiState.cuando { !it.generandoCompartir && it.documento != null }.documento!!
        assertEquals(TipoDocumentoCompartido.COTIZACION, doc.tipoDocumento)
        val pdf = doc.archivos.values.first { it.mime == "application/pdf" }
        assertEquals("%PDF", File(pdf.rutas.first()).readBytes().copyOfRange(0, 4).decodeToString())
        // La hoja carta lleva el NIT del cliente.
        val carta = Loader.loadPDF(File(doc.archivos.getValue(FormatoCompartir.CARTA_PDF).rutas.first())).use { PDFTextStripper().getText(it) }
        assertTrue("1234567" in carta, carta)
        assertTrue(doc.archivos.values.any { it.mime == "image/png" && File(it.rutas.first()).length() > 0 })
        vm.cerrarCompartir()
        assertNull(vm.uiState.value.documento)
    }
}
