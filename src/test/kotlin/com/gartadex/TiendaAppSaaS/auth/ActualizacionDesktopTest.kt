/*
 * Checks the desktop update notice and the about screen against the version published by the test
 * backend. Setup sets backend.desktop.version to 1.5.0, starts the backend on a free port, starts
 * the global Koin context and logs the admin in, so both tests begin with an open session. UPD-01
 * goes through ActualizacionDesktopRunner, while UPD-02 builds AcercaDeDesktopViewModel by hand
 * from Koin-provided dependencies. Teardown stops the runner, clears the property, stops global
 * Koin and then the server, in that order.
 */
package com.gartadex.TiendaAppSaaS.auth

import com.gartadex.TiendaAppSaaS.desktop.feature.perfil.AcercaDeDesktopViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.perfil.EstadoVersionApp
import com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion.ActualizacionDesktopRepository
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion.ActualizacionDesktopRunner
import com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion.actualizacionDesktopModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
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
import kotlin.test.assertFalse
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/** Aviso de versión nueva de escritorio (UPD-01) mientras hay sesión, con la versión que publica el backend de prueba. */
@Timeout(120)
class ActualizacionDesktopTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // Set before the Backend is constructed, and both tests expect 1.5.0 back as the published
        // version.
        System.setProperty("backend.desktop.version", "1.5.0")
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // El runner toma su ViewModel del contexto global de Koin, como en el programa.
        koin = startKoin {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), actualizacionDesktopModule)
        }
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                // Here empresaId is null, unlike the other auth tests, which pass a company.
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // Runs in every teardown, including after UPD-02, which never started the runner.
        ActualizacionDesktopRunner.detener()
        // System properties are JVM-wide, so clearing this one keeps it from reaching later tests
        // in the same JVM.
        System.clearProperty("backend.desktop.version")
        stopKoin()
        servidor.stop(100, 1000)
    }

    @Test
    fun `UPD-01 al entrar se avisa de la version publicada y descartarla la oculta`(): Unit = runBlocking {
        ActualizacionDesktopRunner.iniciar()
        val vm = ActualizacionDesktopRunner.viewModel()

        // A non-null config means the published version has arrived from the backend.
        val estado = withTimeout(30_000) { vm.uiState.first { it.config != null } }
        assertEquals("1.5.0", estado.config?.version)
        assertEquals(true, estado.visible)

        vm.descartar()
        // descartar hides the notice synchronously, so value is read without waiting.
        assertFalse(vm.uiState.value.visible)
    }

    @Test
    fun `UPD-02 Acerca de la app ofrece la version publicada mas nueva que la instalada`(): Unit = runBlocking {
        // Built by hand rather than taken from Koin, using the repository and device provider
        // registered by the modules.
        val vm = AcercaDeDesktopViewModel(koin.koin.get<ActualizacionDesktopRepository>(), koin.koin.get<DeviceInfoProvider>())
        // Both the version check and the device info are awaited: the state must have left
        // VERIFICANDO and equipo must be loaded before the assertions.
        val estado = withTimeout(30_000) { vm.uiState.first { it.estado != EstadoVersionApp.VERIFICANDO && it.equipo != null } }
        assertEquals(EstadoVersionApp.HAY_NUEVA, estado.estado)
        assertEquals("1.5.0", estado.publicada?.version)
    }
}
