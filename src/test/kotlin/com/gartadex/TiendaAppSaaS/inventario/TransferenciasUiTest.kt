/*
 * Drives the transfers screen headlessly against an in-process test backend, checking that the
 * create form and the cancel dialog reach the ViewModel and the server. The test seeds the
 * backend, starts it on a free port, and builds a Koin graph whose network module points at that
 * port. It then logs in and waits for permissions. Two warehouses, stock and a package
 * presentation are created before the screen is shown. The UI steps mix clicks on rendered nodes
 * with direct ViewModel calls, and each step waits on either a visible text or a `uiState` value
 * before moving on.
 */
package com.gartadex.TiendaAppSaaS.inventario

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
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
import com.gartadex.TiendaAppSaaS.core.util.Decimal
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
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.di.inventarioModule
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.transferencia.di.transferenciaModule
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.TransferenciasScreen
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.TransferenciasViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.producto.PRESENTACIONES
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.dsl.koinApplication

/** La pantalla de transferencias pintada sin ventana, unida a su ViewModel contra el backend de prueba. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class TransferenciasUiTest {
    /**
     * JUnit creates a fresh temporary directory for each test; the session file and the product
     * sync folder both live under it, so runs share no local state.
     */
    @TempDir
    lateinit var carpeta: Path

    @Test
    fun `TRF-02 TRF-04 el formulario y el dialogo de anular de la pantalla llegan al ViewModel`() {
        // Set before the Koin modules are built, so the desktop session code reads this
        // data-folder name rather than the default one.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // `sembrar()` loads the backend's base data, which is what the login below authenticates
        // against.
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the OS pick a free port; `start(wait = false)` returns at once so the test
        // can keep running on this thread.
        val servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // Reads back the port the OS actually bound, because the API base URL below needs the real
        // number, not 0.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // A standalone Koin application rather than the global one, so it can be closed in
        // `finally` without touching other tests.
        val koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule,
                bodegaModule, inventarioModule, productoPresentacionesModule, transferenciaModule,
                desktopProductoSyncModule(carpeta.resolve("servidor")))
        }
        // Everything after server start sits inside `try` so the Koin graph and server are
        // released even when a wait or assertion fails.
        try {
            // The seeding block returns the two new warehouse ids as a pair: CEN becomes the
            // origin and NOR the destination.
            val (origen, destino) = runBlocking {
                withTimeout(30_000) {
                    val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                    koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                    // Login returns before the session has published its permissions; waiting for
                    // a non-empty set keeps the repository calls below from running
                    // unauthenticated.
                    koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
                }
                val bodegas = koin.koin.get<BodegaRepository>()
                // Each create call gets a fresh random UUID string as its first argument, so the
                // two calls never share that value.
                val cen = bodegas.crear(UUID.randomUUID().toString(), CrearBodegaRequest("CEN", "Bodega CEN", "SALA_VENTAS")).id
                val nor = bodegas.crear(UUID.randomUUID().toString(), CrearBodegaRequest("NOR", "Bodega NOR", "SALA_VENTAS")).id
                // Puts 20 units of product 7 into CEN at 2.50, which makes product 7 the only
                // product available from the origin.
                koin.koin.get<InventarioRepository>().ajustePositivo(UUID.randomUUID().toString(),
                    AjusteInventarioRequest(7, cen, Decimal("20"), Decimal("2.50")))
                // Writes presentation 900 for product 7 straight into company 1's backend
                // collection, with conversion factor 2 and visible in inventory, so the editor has
                // a presentation to offer.
                b.empresa(1).coleccion(PRESENTACIONES).guardar(900, aJson(PresentacionProductoResponse(
                    id = 900, productoId = 7, nombrePresentacion = "Caja x2", factorConversion = Decimal("2"), visibleEnInventario = true)))
                cen to nor
            }
            // The same ViewModel instance is passed to the screen and inspected directly, which
            // lets the test read `uiState` while the UI runs.
            val vm = koin.koin.get<TransferenciasViewModel>()
            runComposeUiTest {
                setContent { TiendaAppSaaSTheme { TransferenciasScreen(vm) } }
                // The list first has to load before its header button exists; all waits use a 30 s
                // limit.
                waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Nueva transferencia")).fetchSemanticsNodes().isNotEmpty() }
                // Guardar sin bodegas: el formulario marca lo que falta; Cancelar vuelve a la lista.
                onAllNodes(hasText("Nueva transferencia")).onFirst().performClick()
                // Clicking create with nothing selected should trigger validation instead of a
                // request; the next wait checks for the missing-origin message.
                onNodeWithText("Crear transferencia").performClick()
                waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Selecciona la bodega origen")).fetchSemanticsNodes().isNotEmpty() }
                onNodeWithText("Cancelar").performClick()
                // An empty list text confirms that Cancel closed the form and that the failed
                // attempt created nothing.
                waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Sin transferencias")).fetchSemanticsNodes().isNotEmpty() }

                // From here the form is filled through the ViewModel, and only the final submit
                // goes through the rendered button.
                vm.abrirCrear()
                // Waits until both warehouses created above have loaded into the form's options.
                waitUntil(timeoutMillis = 30_000) { vm.uiState.value.bodegas.size == 2 }
                // Selecting the origin starts loading that warehouse's products, which the next
                // wait watches for.
                vm.seleccionarOrigen(origen)
                waitUntil(timeoutMillis = 30_000) { vm.uiState.value.form.productosOrigen.isNotEmpty() }
                // `single()` throws unless exactly one product came back, which matches the single
                // stock adjustment made in CEN.
                vm.seleccionarProductoEditor(vm.uiState.value.form.productosOrigen.single())
                waitUntil(timeoutMillis = 30_000) { vm.uiState.value.form.editorPresentaciones.isNotEmpty() }
                // 900 is the id of the package presentation seeded above; the line is for 5 of it.
                vm.setEditorPresentacion(900)
                vm.setEditorCantidad("5")
                vm.agregarLinea()
                vm.seleccionarDestino(destino)
                onNodeWithText("Crear transferencia").performClick()
                // The creation is confirmed by the detail state turning `ACTIVA`, not by any
                // visible text.
                waitUntil(timeoutMillis = 30_000) { vm.uiState.value.detalle?.estado == "ACTIVA" }

                // Anular sin motivo muestra el error; con motivo la deja anulada.
                vm.abrirAnular()
                // Waits for the dialog title, which proves `abrirAnular` opened the dialog on
                // screen.
                waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Anular transferencia")).fetchSemanticsNodes().isNotEmpty() }
                // `onNodeWithText` matches the whole text by default, so this finds the button and
                // not the "Anular transferencia" title.
                onNodeWithText("Anular").performClick()
                // Submitting with an empty reason must show this validation error and leave the
                // transfer active.
                waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Indica el motivo de la anulación")).fetchSemanticsNodes().isNotEmpty() }
                // Targets the last editable text node, taken here to be the dialog's reason field,
                // since the form's fields can still be in the tree.
                onAllNodes(hasSetTextAction()).onLast().performTextInput("Bodega equivocada")
                onNodeWithText("Anular").performClick()
                // The second submit carries the reason, and the detail flips to `ANULADA`.
                waitUntil(timeoutMillis = 30_000) { vm.uiState.value.detalle?.estado == "ANULADA" }
            }
            // Runs after the Compose test scope has closed; it checks that the typed reason made
            // the round trip to the stored detail.
            assertEquals("Bodega equivocada", vm.uiState.value.detalle?.motivoAnulacion)
        } finally {
            // Koin closes first, so no ViewModel or client is still using the server when it
            // stops. The server gets a 100 ms grace period and a 1000 ms hard timeout.
            koin.close()
            servidor.stop(100, 1000)
        }
    }
}
