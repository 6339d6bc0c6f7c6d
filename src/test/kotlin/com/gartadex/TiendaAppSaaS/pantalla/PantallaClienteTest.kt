/*
 * Runs the customer-display server in-process and checks it over a real WebSocket. Each test opens
 * pairing, waits until the server reports an active state with a pairing code, and then connects
 * an OkHttp WebSocket client to its port. The client sends a "hola" envelope with a code and reads
 * the "bienvenida" reply. With the right code, the carrito published through the emitter reaches
 * the display as an "estado" envelope and the link is saved in the store. With a wrong code, the
 * display is rejected and nothing is saved.
 */
package com.gartadex.TiendaAppSaaS.pantalla

import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.JwtClaims
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemPedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data.PantallaClienteArchivo
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data.PantallaVinculoStore
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.FasePantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.HolaPayload
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.SobrePantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.pantallaJson
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.EstadoServidorPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteServidor
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.nio.file.Path
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir

/** PCL-01/05: una pantalla se vincula por código al servidor local y recibe el carrito del POS. */
@Timeout(120)
class PantallaClienteTest {
    /**
     * Each test gets its own directory, so the link properties file starts absent and a link saved
     * by one test never leaks into another.
     */
    @TempDir lateinit var dir: Path
    private lateinit var emisor: PantallaClienteEmisor
    private lateinit var servidor: PantallaClienteServidor
    private lateinit var store: PantallaVinculoStore

    /**
     * A session that grants every permission and role and exposes empty or default flows, so
     * nothing in the emitter or server is blocked by authorisation.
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
        // Uses the first declared inventory level only so that the flow has some value.
        override val nivelInventario = MutableStateFlow(NivelInventario.entries.first())
        override val puedeCambiarEmpresa = MutableStateFlow(false)
        override fun actualizarNivelInventario(nivel: NivelInventario) = Unit
    }

    @BeforeTest
    fun iniciar() {
        // El servidor arranca en su propio scope, fuera de runBlocking.
        emisor = PantallaClienteEmisor(sesion, null, null)
        // The store is backed by a properties file in the temp directory; the tests inspect
        // `store.vinculo` afterwards to see whether a link was saved.
        store = PantallaVinculoStore(PantallaClienteArchivo(dir.resolve("pantalla_cliente.properties")))
        servidor = PantallaClienteServidor(emisor, store)
        emisor.adquirir("venta-test")
        // Must follow `adquirir`; the tests then wait on `estado` rather than assuming pairing is
        // ready when this returns.
        servidor.abrirPareo()
    }

    /**
     * Blocks until the server is both active and holding a pairing code, because the client needs
     * the port and the code from that same state. Times out after 60 s.
     */
    private suspend fun pareoListo(): EstadoServidorPantalla =
        withTimeout(60_000) { servidor.estado.first { it.activo && it.pareo != null } }

    /**
     * Wraps a `HolaPayload` as a JSON object inside a `SobrePantalla` envelope of type "hola" and
     * sends it as one text frame, which is the first message the server expects.
     */
    private suspend fun DefaultClientWebSocketSession.hola(codigo: String) = send(Frame.Text(pantallaJson.encodeToString(
        SobrePantalla.serializer(),
        SobrePantalla(tipo = "hola", payload = pantallaJson.encodeToJsonElement(HolaPayload(pantallaUuid = "tablet-1", nombre = "Mostrador", codigo = codigo)).jsonObject),
    )))

    /**
     * Takes the next frame and decodes it as an envelope; a non-text frame fails the cast and ends
     * the test with an exception.
     */
    private suspend fun DefaultClientWebSocketSession.recibir(): SobrePantalla =
        pantallaJson.decodeFromString(SobrePantalla.serializer(), (incoming.receive() as Frame.Text).readText())

    @Test
    fun `PCL-05 la pantalla vinculada recibe el carrito publicado`() = runBlocking {
        // `st` holds both the port for the URL and the pairing code sent in "hola".
        val st = pareoListo()
        HttpClient(OkHttp) { install(WebSockets) }.use { cliente ->
            cliente.webSocket("ws://127.0.0.1:${st.puerto}/pantalla/v1") {
                hola(st.pareo!!.codigo)
                val bienvenida = recibir()
                assertEquals("bienvenida", bienvenida.tipo)
                // `ok` is read as a JSON boolean; a missing key gives null, which also fails this
                // equality check.
                assertEquals(true, bienvenida.payload["ok"]?.jsonPrimitive?.boolean)
                // Published on the emitter side after the welcome, so the display is already
                // linked when the cart goes out.
                emisor.publicarCarrito(
                    PedidoUiModel(nombre = "Pedido 1", items = listOf(ItemPedidoUiModel(
                        productoId = 7, presentacionId = 1, nombre = "Café", nombreFacturacion = "Café",
                        imagenUrl = null, precioUnitario = 12.5, cantidad = 2.0,
                    ))),
                    cobrando = false,
                )
                var estado: EstadoPantalla
                // States that arrive before the cart, for example an empty one sent on connect,
                // are skipped. The loop ends at the first "estado" envelope that has lines.
                do {
                    val sobre = recibir()
                    estado = pantallaJson.decodeFromJsonElement(EstadoPantalla.serializer(), sobre.payload)
                } while (sobre.tipo != "estado" || estado.lineas.isEmpty())
                assertEquals(FasePantalla.EN_CURSO, estado.fase)
                assertEquals("Café", estado.lineas.single().nombre)
                // Totals come in hundredths: 2 × 12.5 = 25.0, which is 2500.
                assertEquals(2500L, estado.totales.total)
            }
        }
        // Checked after the socket closes: the link stays saved under the display's UUID and does
        // not depend on the connection staying open.
        assertEquals("tablet-1", assertNotNull(store.vinculo.value).pantallaUuid)
    }

    @Test
    fun `un codigo equivocado se rechaza sin vincular`() = runBlocking {
        val st = pareoListo()
        // Builds a code that is sure to differ from the real one: "100001" when the real code is
        // "100000", and "100000" in every other case.
        val otro = if (st.pareo!!.codigo == "100000") "100001" else "100000"
        HttpClient(OkHttp) { install(WebSockets) }.use { cliente ->
            cliente.webSocket("ws://127.0.0.1:${st.puerto}/pantalla/v1") {
                hola(otro)
                val bienvenida = recibir()
                assertEquals(false, bienvenida.payload["ok"]?.jsonPrimitive?.boolean)
                // The rejection reason is compared as the primitive's raw content.
                assertEquals("CODIGO_INVALIDO", bienvenida.payload["motivo"]?.jsonPrimitive?.content)
            }
        }
        // A rejected handshake must leave no link in the store.
        assertNull(store.vinculo.value)
    }
}
