/*
 * Renders ComprasScreen headlessly with Compose's test runner, backed by the program's
 * CompraViewModel, which talks over HTTP to a seeded Backend on a free local port. arrancar
 * registers the modules in the global Koin context with startKoin, and cerrar must undo that with
 * stopKoin, or the next test's startKoin fails because a context is already running. The module
 * set adds suppliers, presentations, warehouses and a local product-sync store kept in the temp
 * folder. Tests mix real clicks, found by text and click action, with direct ViewModel calls, and
 * wait on visible text through esperarTexto.
 */
package com.gartadex.TiendaAppSaaS.compras

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.bodega.di.bodegaModule
import com.gartadex.TiendaAppSaaS.feature.compra.di.compraModule
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraFormState
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.ComprasScreen
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.proveedor.di.proveedorModule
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
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/** ComprasScreen pintada sin ventana, con el CompraViewModel del programa contra el backend de prueba. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class ComprasUiTest {
    /**
     * Besides the session file, this folder holds the local product copy under datos, so each test
     * starts with that copy empty.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 asks the operating system for a free port, and start returns at once so setup can
        // read the bound port.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = startKoin {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopProductoSyncModule(carpeta.resolve("datos")),
                compraModule, proveedorModule, productoPresentacionesModule, bodegaModule)
        }
        runBlocking {
            // The device lookup, the login and the wait for permissions share one 30-second limit.
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        stopKoin()
        servidor.stop(100, 1000)
    }

    private fun fila(coleccion: String, vararg pares: Pair<String, Any?>): Long =
        b.empresa(1).coleccion(coleccion).crear(JsonObject(emptyMap()).con(*pares)).long("id")!!

    /**
     * Polls the semantics tree until at least one node shows t, failing after 30 seconds; it
     * tolerates both text that appears late and text shown by several nodes.
     */
    private fun ComposeUiTest.esperarTexto(t: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun `COM-03 un total vacío se señala, y el selector de productos (Sincronizar) muestra el catálogo`() {
        fila("proveedores", "razonSocial" to "Distribuidora Sol", "nombre" to "Distribuidora Sol")
        val producto = fila("productos", "nombre" to "Café molido", "codigoInterno" to "P-1", "estado" to true)
        fila("presentaciones-producto", "productoId" to producto, "nombrePresentacion" to "Unidad", "factorConversion" to 1, "activo" to true)
        val vm = koin.koin.get<CompraViewModel>()
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { ComprasScreen(vm, { true }) } }
            // The empty-list message shows that the first load finished before anything is
            // clicked.
            esperarTexto("No hay compras registradas")
            // Several nodes may carry this text, so only clickable ones are matched and the first
            // of them is pressed.
            onAllNodes(hasText("Nueva compra") and hasClickAction()).onFirst().performClick()
            esperarTexto("Guardar borrador")
            onNodeWithText("Guardar borrador").performClick()
            // Saving with no document total shows the field error instead of saving.
            esperarTexto("El total del documento es obligatorio")

            // El selector trae el catálogo (se sincroniza solo si la copia local está vacía) y Sincronizar responde.
            onNode(hasText("Ítems (0)") and hasClickAction()).performClick()
            // The catalog must appear in the selector. After Sincronizar is pressed, the test
            // waits for selectorProductoLoading to go false. It then checks that the product is
            // still listed and the empty-catalog message is absent.
            onNode(hasText("Seleccionar producto") and hasClickAction()).performClick()
            esperarTexto("Café molido")
            onNode(hasText("Sincronizar") and hasClickAction()).performClick()
            waitUntil(timeoutMillis = 30_000) { !vm.uiState.value.selectorProductoLoading }
            esperarTexto("Café molido")
            assertEquals(0, onAllNodesWithText("No hay productos sincronizados").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun `COM-03 la fila de una línea nueva se cierra con Cancelar y vacía lo tecleado`() {
        val proveedor = fila("proveedores", "razonSocial" to "Distribuidora Sol")
        val vm = koin.koin.get<CompraViewModel>()
        // The draft is created through the ViewModel and awaited before composition, and
        // abrirLineas then puts the screen on the lines view where the add button lives.
        vm.abrirCrear()
        vm.updateForm { CompraFormState(fechaDocumento = "2025-05-01", proveedorId = proveedor, totalDocumentoCents = 1000) }
        vm.intentarGuardar()
        runBlocking { withTimeout(30_000) { vm.uiState.first { it.detalle != null } } }
        vm.abrirLineas()
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { ComprasScreen(vm, { true }) } }
            esperarTexto("Agregar producto")
            onNode(hasText("Agregar producto") and hasClickAction()).performClick()
            esperarTexto("Nuevo item")
            // The quantity is set through the ViewModel, so Cancelar has something to clear.
            vm.updateLineaForm { it.copy(cantidad = "3") }
            // performScrollTo brings the button into view inside its scrolling container before
            // the click.
            onNode(hasText("Cancelar") and hasClickAction()).performScrollTo().performClick()
            // Cancelar must close the new-item row, re-enable the add button and reset the typed
            // quantity to empty.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Nuevo item").fetchSemanticsNodes().isEmpty() }
            onNode(hasText("Agregar producto") and hasClickAction()).assertIsEnabled()
            assertEquals("", vm.uiState.value.lineaForm.cantidad)
        }
    }
}
