/*
 * Provides a base for client tests. It starts a real HTTP server around a seeded Backend on a free
 * local port, points the app's Koin modules at that server and logs in before each test. arrancar
 * sets the data-folder property, starts the server, reads back the bound port to build the base
 * URL, and blocks until the session has permissions. cerrar closes Koin before stopping the
 * server. Subclasses share the graph through koin, seed rows with fila, wait on state with cuando
 * and sinEscrituras, and create credit sales through the same remote repository the app uses.
 */
package com.gartadex.TiendaAppSaaS.clientes

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.di.segmentoUbicacionModule
import com.gartadex.TiendaAppSaaS.feature.compra.di.compraModule
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CobrarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.LineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.di.proveedorModule
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Backend de prueba con las rutas de clientes (y las de ventas y compras que sus pantallas leen), y la sesión abierta. */
@Timeout(120)
abstract class PruebaClientes {
    /**
     * JUnit injects a fresh temporary folder for each test, and the session properties file lives
     * there, so a remembered login never carries over to the next test.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    lateinit var koin: KoinApplication
    /**
     * This is the Backend the server serves; fila writes into it directly rather than through
     * HTTP, so seeded rows exist before any ViewModel reads them.
     */
    lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        // Set before any Koin module is built, so the property is already in place when the
        // desktop session code is resolved.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the operating system pick a free port, so repeated runs don't clash; the
        // real port is read back below.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }
        servidor.start(wait = false)
        // The base URL needs the bound port, which is known only after start, hence the blocking
        // read of the first connector.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), ventasModule, compraModule,
                clienteModule, segmentoUbicacionModule, proveedorModule)
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            // Setup finishes only once permisos emits a nonempty value, so every test starts with
            // permissions loaded; after 30 seconds withTimeout throws and the test fails in setup.
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Suspends until the flow's value satisfies condicion and returns that value; after 30 seconds
     * without a match it fails with the last value in the message, showing where the state
     * stopped.
     */
    suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S =
        withTimeoutOrNull(30_000) { first(condicion) } ?: error("Estado no alcanzado: $value")

    /** Espera a que termine la escritura en curso (el ViewModel rechaza otra mientras tanto, como un doble clic). */
    suspend fun sinEscrituras() = EscriturasEnCurso.cuenta.cuando { it == 0 }

    /**
     * Creates a row in company 1's collection from the given pairs and returns its id; the !!
     * throws if the created object carries no long id.
     */
    fun fila(coleccion: String, vararg pares: Pair<String, Any?>): Long =
        b.empresa(1).coleccion(coleccion).crear(JsonObject(emptyMap()).con(*pares)).long("id")!!

    /** Una venta al crédito de [total] cobrada en el servidor, como la haría el POS. */
    suspend fun ventaCredito(clienteId: Long, total: String): Long =
        koin.koin.get<VentaRemoteRepository>().cobrarVenta(UUID.randomUUID().toString(), CobrarVentaRequest(
            CrearVentaRequest(tipoVenta = TipoVenta.DIRECTA, modalidadPago = "CREDITO", clienteId = clienteId,
                lineas = listOf(LineaVentaRequest(productoId = 1, nombreProducto = "Café", cantidad = Decimal("1"), precioUnitario = Decimal(total)))),
            ConfirmarVentaRequest(pagos = emptyList()),
        )).id
}
