/*
 * Renders ConteosScreen headlessly and drives a spot-check count end to end against an in-process
 * Ktor server backed by a seeded stub backend. The single test does its own setup and teardown in
 * try/finally. In order, it starts the server, builds a private Koin graph on its port, logs in,
 * creates a warehouse and two products and syncs the catalog. It then uses the UI to search the
 * catalog, create the review, count one item and check the saved quantity. Waits go both through
 * the screen's text nodes and through the view model's uiState.
 */
package com.gartadex.TiendaAppSaaS.inventario

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.CrearBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.di.bodegaModule
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.di.conteoInventarioModule
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteosScreen
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteosViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.di.inventarioModule
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.dsl.koinApplication

/** ConteosScreen pintada sin ventana con el ConteosViewModel del módulo contra el backend de prueba. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class ConteosUiTest {
    /**
     * JUnit injects this directory; the session file and synced product data live inside it.
     */
    @TempDir
    lateinit var carpeta: Path

    /**
     * Waits until exactly veces nodes show the text; veces = 0 waits for the text to disappear,
     * and 2 waits for a second copy.
     */
    private fun ComposeUiTest.esperarTexto(t: String, veces: Int = 1) =
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(t).fetchSemanticsNodes().size == veces }

    @Test
    fun `CON-02 CON-05 el formulario busca en el catalogo, crea la revision y el detalle registra lo contado`() {
        // Set before modules are built so any setup code reading it sees the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        val servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // Port 0 picks a free port; the real one is read back from the first resolved connector.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        val koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule, bodegaModule, inventarioModule,
                productoPresentacionesModule, productoModule, conteoInventarioModule, desktopProductoSyncModule(carpeta.resolve("servidor")))
        }
        // try/finally stands in for an after-test hook, so Koin and the server are released even
        // if the UI steps fail.
        try {
            runBlocking {
                // Login, waiting for permissions, creating the warehouse and creating both
                // products all share one 30 s limit; withTimeout throws if it is exceeded.
                withTimeout(30_000) {
                    val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                    koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                    koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
                    koin.koin.get<BodegaRepository>().crear("b-1", CrearBodegaRequest("CEN", "Bodega CEN", "SALA_VENTAS"))
                    listOf("Galletas", "Gaseosa").forEach { n ->
                        koin.koin.get<ProductoRepository>().crearProducto("k-$n", CrearProductoRequest(unidadMedidaId = 1, departamentoId = 1,
                            categoriaId = 1, nombre = n, nombreFacturacion = n, controlaStock = true, requiereVencimiento = false), true)
                    }
                    // Syncs after both products exist, so the form's catalog search can find them.
                    koin.koin.get<ProductoSyncRepository>().sincronizar()
                }
            }
            val vm = koin.koin.get<ConteosViewModel>()
            runComposeUiTest {
                setContent { TiendaAppSaaSTheme { ConteosScreen(vm) } }
                // An empty count list is shown first.
                esperarTexto("Sin resultados")
                onNodeWithText("Nuevo conteo").performClick()
                onNodeWithText("Revisión puntual").performClick()
                // Both products are listed before filtering; Gaseosa serves as the marker.
                esperarTexto("Gaseosa")
                // Types into whichever text field has focus, which the search field must have when
                // the form opens.
                onNode(hasSetTextAction() and isFocused()).performTextInput("gall")
                // "gall" must filter Gaseosa out entirely, leaving zero nodes with that text.
                esperarTexto("Gaseosa", 0)
                onNodeWithText("Galletas").performClick()
                // After Galletas is selected its name appears in two nodes, which confirms the
                // selection.
                esperarTexto("Galletas", 2)
                onNodeWithText("Crear revisión").performClick()
                // Creating the review must leave one item in the detail, checked on the view
                // model.
                waitUntil(timeoutMillis = 30_000) { vm.uiState.value.detalle?.items?.size == 1 }
                esperarTexto("Contar")
                onNodeWithText("Contar").performClick()
                esperarTexto("Agregar")
                // The registration dialog's field is the last text field in the tree, so onLast
                // targets it.
                onAllNodes(hasSetTextAction()).onLast().performTextInput("7") // el campo del diálogo de registro
                onNodeWithText("Agregar").performClick()
                // Waits for the item's single registration to be saved before looking for
                // Terminar.
                waitUntil(timeoutMillis = 30_000) { vm.uiState.value.detalle?.items?.single()?.registros?.size == 1 }
                esperarTexto("Terminar")
            }
            // Read after the Compose block ends; the counted quantity must be the 7 typed in.
            assertEquals("7", vm.uiState.value.detalle!!.items!!.single().cantidadContada.toString())
        } finally {
            koin.close()
            servidor.stop(100, 1000)
        }
    }
}
