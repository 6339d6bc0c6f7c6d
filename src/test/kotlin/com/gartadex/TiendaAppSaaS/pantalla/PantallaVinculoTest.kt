/*
 * Tests the customer-display settings ViewModel exactly as `pantallaClienteModule` wires it, with
 * only the session and the link file supplied by the test. Each `vm()` call builds a new Koin
 * graph over the same temporary properties file, so a second graph can see what the first one
 * saved. One test pairs a real WebSocket client using the code the ViewModel shows, then watches
 * the connection state and latency and unlinks. The other checks that the second-monitor setting
 * is still there after a new graph is built.
 */
package com.gartadex.TiendaAppSaaS.pantalla

import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.session.JwtClaims
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data.PantallaClienteArchivo
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data.PantallaVinculoStore
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.di.pantallaClienteModule
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.HolaPayload
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.SobrePantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.pantallaJson
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.EstadoConexionPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.PantallaClienteUiState
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.PantallaClienteViewModel
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.Frame
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** PCL-01/02/03/04 por el ViewModel de Configuración › Pantalla del cliente, como lo arma pantallaClienteModule. */
@Timeout(120)
class PantallaVinculoTest {
    /**
     * Holds the properties file that both Koin graphs in the persistence test read and write.
     */
    @TempDir lateinit var dir: Path
    /**
     * Nullable so that `cerrar` works even when a test never built a graph.
     */
    private var koin: KoinApplication? = null

    /**
     * Grants every permission and role and exposes empty or default flows, so the ViewModel's
     * checks never block.
     */
    private val sesion: SessionManager = object : SessionManager {
        override fun hasPermission(permission: AppPermission) = true
        override fun hasAnyPermission(vararg permissions: AppPermission) = true
        override fun hasRole(role: AppRole) = true
        override fun hasAnyRole(vararg roles: AppRole) = true
        override fun hasAnyRoleAndPermission(roles: Array<AppRole>, permissions: Array<AppPermission>) = true
        override val permisos = MutableStateFlow(emptySet<String>())
        override val roles = MutableStateFlow(emptySet<String>())
        override val userInfo = MutableStateFlow<JwtClaims?>(null)
        override val nivelInventario = MutableStateFlow(NivelInventario.entries.first())
        override val puedeCambiarEmpresa = MutableStateFlow(false)
        override fun actualizarNivelInventario(nivel: NivelInventario) = Unit
    }

    /**
     * Builds a new Koin graph on every call and keeps it in `koin`; calling it twice replaces the
     * reference, so the first graph must be closed by hand.
     */
    private fun vm(): PantallaClienteViewModel {
        val k = koinApplication {
            modules(pantallaClienteModule, module {
                single<SessionManager> { sesion }
                // Points the module's file dependency at the temp directory, so saved link and
                // monitor settings land there.
                single { PantallaClienteArchivo(dir.resolve("pantalla_cliente.properties")) }
            })
        }
        koin = k
        return k.koin.get()
    }

    @AfterTest
    fun cerrar() { koin?.close() }

    /**
     * Suspends until some emitted state satisfies `c` and returns that state; fails after 60 s.
     */
    private suspend fun StateFlow<PantallaClienteUiState>.cuando(c: (PantallaClienteUiState) -> Boolean) =
        withTimeout(60_000) { first(c) }

    @Test
    fun `vincula por codigo, mide la conexion y desvincula`() = runBlocking {
        val vm = vm()
        // `alEntrar` comes first, then `vincular` opens pairing; the wait returns the pairing info
        // with the code and the server port.
        vm.alEntrar()
        vm.vincular()
        val codigo = vm.uiState.cuando { it.codigo != null }.codigo!!
        HttpClient(OkHttp) { install(WebSockets) }.use { cliente ->
            cliente.webSocket("ws://127.0.0.1:${codigo.puerto}/pantalla/v1") {
                send(Frame.Text(pantallaJson.encodeToString(SobrePantalla.serializer(), SobrePantalla(tipo = "hola",
                    payload = pantallaJson.encodeToJsonElement(HolaPayload(pantallaUuid = "tablet-1", nombre = "Mostrador", codigo = codigo.codigo)).jsonObject))))
                // Keeps consuming every incoming frame in a child coroutine, so the channel is
                // read while the test waits on the ViewModel; it is cancelled before the block
                // ends.
                val lector = launch { for (f in incoming) Unit }
                // PCL-03: conectada y, tras el primer ping (10 s), con latencia medida.
                val s = vm.uiState.cuando { it.estado == EstadoConexionPantalla.CONECTADA }
                assertEquals("Mostrador", s.pantalla?.nombre)
                // The 60 s limit in `cuando` leaves room for the first ping.
                vm.uiState.cuando { it.monitor.latenciaMs != null }
                // PCL-02: desvincular pide confirmación y luego borra el vínculo.
                vm.desvincular()
                vm.uiState.cuando { it.mostrarDialogDesvincular }
                vm.confirmarDesvincular()
                // Waits for both the cleared display and the closed dialog, so confirmation has
                // finished, not just started.
                vm.uiState.cuando { it.pantalla == null && !it.mostrarDialogDesvincular }
                lector.cancel()
            }
        }
        // Looked up from the last graph built; after confirmation the saved link must be gone.
        assertNull(koin!!.koin.get<PantallaVinculoStore>().vinculo.value)
    }

    @Test
    fun `PCL-04 activar el segundo monitor queda guardado`() = runBlocking {
        val vm = vm()
        // Only the setting changes here; no pairing or connection is needed.
        vm.cambiarMonitorActivo(true)
        assertEquals(true, vm.uiState.cuando { it.segundoMonitor.activo }.segundoMonitor.activo)
        // Closes the first graph before `vm()` builds a second one from the same file, so the
        // second ViewModel can only know the setting if it was written to disk.
        koin!!.close()
        assertEquals(true, vm().uiState.cuando { it.segundoMonitor.activo }.segundoMonitor.activo)
    }
}
