/*
 * Shared setup for the combo tests. Each test starts an in-process Ktor CIO server over a Backend
 * prepared with sembrar, builds its own Koin container pointed at that server, and logs in before
 * the test body runs. The order matters: the Koin base URL needs the port the server actually
 * bound, and login needs the Koin graph. Subclasses create products with producto, drive
 * CombosViewModel through armar and wait on its state with cuando, and cerrar tears down the
 * container and the server after each test.
 */
package com.gartadex.TiendaAppSaaS.producto

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.combo.di.comboModule
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboTipo
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CambioEstadoCombo
import com.gartadex.TiendaAppSaaS.feature.combo.ui.ComboFiltroTab
import com.gartadex.TiendaAppSaaS.feature.combo.ui.ComboPanelMode
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CombosUiState
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CombosViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.OrigenCambio
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.di.unidadMedidaModule
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Path
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Base de las pruebas de combos: backend de prueba en proceso, módulos de productos y combos, sesión iniciada. */
abstract class ComboPrueba {
    /**
     * JUnit injects a fresh directory for each test, and the session file and sync folder given to
     * the modules live in it, so no state carries over between tests.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    /**
     * A standalone container rather than the global one, so each test gets its own instances and
     * closing it in cerrar discards them.
     */
    protected lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        // Set before any module is built, so the desktop session code sees this value for the
        // whole test.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 lets the operating system pick a free loopback port, and start(wait = false)
        // returns at once instead of blocking the test thread.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }.start(wait = false)
        // The real port is known only after binding; resolvedConnectors suspends, hence
        // runBlocking, and the first connector's port feeds the base URL below.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(
                networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")),
                productoPresentacionesModule, productoModule, unidadMedidaModule, comboModule, desktopProductoSyncModule(carpeta.resolve("servidor")),
            )
        }
        // The 30 s limit makes a stuck login fail setup instead of hanging, and waiting for a
        // non-empty permisos keeps tests from starting before the session is loaded.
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
        // The container closes before the server stops; stop gets a 100 ms grace period and a 1000
        // ms hard limit.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Creates a product with unit, department and category all set to 1 and returns its id;
     * producto("Refresco") passes "k-Refresco" as the first argument, so distinct names give
     * distinct values.
     */
    protected suspend fun producto(nombre: String) = koin.koin.get<ProductoRepository>().crearProducto(
        "k-$nombre",
        CrearProductoRequest(unidadMedidaId = 1, departamentoId = 1, categoriaId = 1, nombre = nombre, nombreFacturacion = nombre, controlaStock = true, requiereVencimiento = false),
        generarAutomaticamente = true,
    ).id

    /**
     * Returns the first state matching condition, but only after EscriturasEnCurso.cuenta has
     * dropped to 0. The returned state is the matched one, not a later one, and the whole wait
     * fails after 30 s.
     */
    protected suspend fun CombosViewModel.cuando(condicion: (CombosUiState) -> Boolean): CombosUiState =
        withTimeout(30_000) { uiState.first(condicion).also { EscriturasEnCurso.cuenta.first { it == 0 } } }

    /** Abre el editor, trae el catálogo al selector y arma un combo fijo con los productos dados. */
    protected suspend fun CombosViewModel.armar(nombre: String, productos: List<String>, precioCents: Long) {
        abrirCrear()
        updateNombre(nombre)
        seleccionarUnidad(UnidadMedidaComboResponse(id = 1, nombre = "Unidad"))
        abrirSelectorProducto()
        // The selector loads asynchronously; waiting until it holds at least as many entries as
        // names lets every lookup below succeed.
        val s = cuando { !it.selectorLoading && it.productosSelector.size >= productos.size }
        // Names are matched against the snapshot s in list order; first throws
        // NoSuchElementException if a name is missing.
        productos.forEach { n -> seleccionarProducto(s.productosSelector.first { it.producto.nombre == n }) }
        updatePrecioVentaCents(precioCents)
        // armar does not wait for the save to finish, so callers follow it with cuando.
        guardar()
    }
}
