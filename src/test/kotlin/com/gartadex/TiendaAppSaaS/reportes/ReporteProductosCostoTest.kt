package com.gartadex.TiendaAppSaaS.reportes

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.di.reportesProductosModule
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.ReporteProductosViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Costo de referencia sospechoso frente a la última compra aplicada, y su corrección desde la alerta. */
@Timeout(120)
class ReporteProductosCostoTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }
        servidor.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")),
                productoModule, reportesProductosModule)
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion).also { EscriturasEnCurso.cuenta.first { it == 0 } } }

    private fun fila(coleccion: String, vararg pares: Pair<String, Any?>): Long =
        b.empresa(1).coleccion(coleccion).crear(JsonObject(emptyMap()).con(*pares)).long("id")!!

    @Test
    fun `RPR-05 corregir el costo de referencia sospechoso desde la alerta`() = runBlocking<Unit> {
        val hoy = b.empresa(1).hoy()
        val azucar = fila("productos", "nombre" to "Azúcar", "costoReferencia" to 5)
        fila("compras", "estadoCompra" to "APLICADA", "fechaDocumento" to hoy, "lineas" to listOf(mapOf("productoId" to azucar, "cantidad" to 10, "costoUnitario" to 20, "factorConversion" to 1)))
        fila("ventas", "estadoVenta" to "CONFIRMADA", "fechaVenta" to "${hoy}T09:00:00", "total" to 90,
            "lineas" to listOf(mapOf("productoId" to azucar, "cantidad" to 3, "subtotal" to 90)))
        val vm = koin.koin.get<ReporteProductosViewModel>()
        vm.cargarSiEsNecesario()
        val s = vm.uiState.cuando { it.costoSospechoso != null || it.alertasConError.isNotEmpty() }
        val item = s.costoSospechoso!!.items.single()
        assertEquals(listOf("5.00", "20.00", "45.00"), listOf(item.costoReferenciaActual!!, item.costoCorrecto!!, item.utilidadInfladaQ!!).map { it.toFixed(2) })
        vm.abrirCorregirCosto(item)
        assertEquals("20.00", vm.uiState.value.corregirCosto!!.costoNuevo.toFixed(2))
        vm.confirmarCorregirCosto()
        val fin = vm.uiState.cuando { it.corregirCosto == null && it.costoSospechoso?.items?.isEmpty() == true }
        assertEquals(0, fin.costoSospechoso!!.totalProductos)
        assertEquals("20.00", b.empresa(1).coleccion("productos").obtener(azucar)!!.texto("costoReferencia")!!.toBigDecimal().setScale(2).toPlainString())
    }
}
