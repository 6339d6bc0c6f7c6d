/*
 * Checks that a custom label design saved through one EtiquetaImprimirViewModel can be listed and
 * loaded by a second viewmodel, and that after deletion it is gone from both the viewmodel and
 * EtiquetaPlantillaRepository. Setup mirrors the other label tests with etiquetaPlantillaModule
 * instead of the desktop label and printer modules, so the temp folder only holds the session
 * file.
 */
package com.gartadex.TiendaAppSaaS.producto

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.etiquetas.di.etiquetaPlantillaModule
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPlantillaRepository
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.EtiquetaImprimirUiState
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.EtiquetaImprimirViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Diseños de etiqueta (EtiquetaImprimirViewModel de etiquetaPlantillaModule) contra el backend de prueba. */
@Timeout(120)
class EtiquetasTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(
                networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), etiquetaPlantillaModule,
            )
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

    /**
     * Waits only on uiState, failing after 30 s.
     */
    private suspend fun EtiquetaImprimirViewModel.cuando(condicion: (EtiquetaImprimirUiState) -> Boolean) =
        withTimeout(30_000) { uiState.first(condicion) }

    @Test
    fun `ETQ-03 guarda un diseño libre, otro dialogo lo carga y al eliminarlo desaparece`() = runBlocking {
        val vm = koin.koin.get<EtiquetaImprimirViewModel>()
        // Saved designs load asynchronously when the viewmodel starts; edits begin only once that
        // load has ended.
        vm.cuando { !it.cargandoDisenos }
        vm.seleccionarPreset(TamanoEtiqueta.N_40x20)
        vm.setMostrarPrecio(false)
        vm.activarDisenoCustom()
        // The surrounding spaces must be dropped, since the design is later read back as
        // "Refrigerados".
        vm.guardarDiseno("  Refrigerados ")
        vm.cuando { !it.guardandoDiseno && it.disenosGuardados.isNotEmpty() }
        // Volver a guardar con el mismo nombre actualiza, no duplica.
        vm.guardarDiseno("Refrigerados")
        // The test expects the token to reach 2 after the second save, which marks that save as
        // finished.
        vm.cuando { it.disenoGuardadoToken == 2 }

        val otro = koin.koin.get<EtiquetaImprimirViewModel>()
        // single fails if the two saves left more than one entry; the new viewmodel loads the list
        // on its own.
        val guardado = otro.cuando { !it.cargandoDisenos && it.disenosGuardados.isNotEmpty() }.disenosGuardados.single()
        assertEquals("Refrigerados", guardado.nombre)
        // The stored size is the 40x20 preset chosen before saving.
        assertEquals(40.0 to 20.0, guardado.anchoMm to guardado.altoMm)
        // Loading restores both the preset and the design name, read right away without waiting.
        otro.cargarDisenoGuardado(guardado)
        val s = otro.uiState.value
        assertEquals(TamanoEtiqueta.N_40x20, s.presetSeleccionado)
        assertEquals("Refrigerados", s.nombreDisenoGuardado)

        // Deletion updates the list asynchronously; the repository is then queried directly to
        // confirm nothing is left outside the viewmodel's state.
        otro.eliminarDisenoGuardado(guardado)
        otro.cuando { it.disenosGuardados.isEmpty() }
        assertTrue(koin.koin.get<EtiquetaPlantillaRepository>().listar().isEmpty())
    }
}
