/*
 * Tests saving and restoring the window session through AuthSessionViewModel. arrancar plays the
 * first run of the program: it logs in with remember enabled and closes that Koin application, so
 * only the session file in the temp folder remains. Each test then calls abrirPrograma again over
 * the same file, which stands for reopening the program, and watches the view model's state flow.
 * cerrar closes the last application that was opened and stops the backend.
 */
package com.gartadex.TiendaAppSaaS.auth

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.auth.ui.AuthSessionViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendEnMarcha
import com.gartadex.TiendaAppSaaS.stubs.backend.iniciarBackend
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

/** La sesión de la ventana (AuthSessionViewModel): se restaura al volver a abrir el programa y se cierra desde el menú. */
@Timeout(120)
class SesionGuardadaTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var backend: BackendEnMarcha
    /**
     * Holds the application most recently built by abrirPrograma, so cerrar closes the one the
     * test opened.
     */
    private var koin: KoinApplication? = null

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        backend = iniciarBackend(BackendConfig(port = 0))
        // Primera ejecución del programa: se inicia sesión recordándola y se cierra el programa.
        val primera = abrirPrograma()
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = primera.koin.get<DeviceInfoProvider>().getDeviceInfo()
                // remember = true writes the session to the file that the next opening reads.
                primera.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            }
        }
        // Closing drops this application's in-memory session, so the tests can only authenticate
        // from what was saved.
        primera.close()
    }

    /**
     * Every call builds a new application over the same session file and replaces the stored
     * reference.
     */
    private fun abrirPrograma(): KoinApplication = koinApplication {
        modules(networkModule(backend.url), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")))
    }.also { koin = it }

    @AfterTest
    fun cerrar() {
        koin?.close()
        backend.stop()
    }

    @Test
    fun `APP-04 al abrir otra vez el programa la sesion guardada se restaura`(): Unit = runBlocking {
        val vm = abrirPrograma().koin.get<AuthSessionViewModel>()

        // Waits until the restore finishes, whether it succeeds or fails, so both fields below
        // show its result.
        val estado = withTimeout(30_000) { vm.uiState.first { !it.restaurando } }

        assertTrue(estado.autenticada)
        assertEquals(null, estado.errorRestauracion)
    }

    @Test
    fun `AUTH-07 cerrar sesion pide confirmacion, vuelve al login y el servidor la da por cerrada`(): Unit = runBlocking {
        val vm = abrirPrograma().koin.get<AuthSessionViewModel>()
        // Closing a session is only meaningful once the restored session is authenticated.
        withTimeout(30_000) { vm.uiState.first { it.autenticada } }

        vm.solicitarCerrarSesion()
        // Asking to close only raises the confirmation, and it is already visible in the current
        // value.
        assertTrue(vm.uiState.value.confirmacionCierre)
        vm.cerrarSesion()

        val estado = withTimeout(30_000) { vm.uiState.first { !it.cerrando && !it.autenticada } }
        assertEquals(false, estado.confirmacionCierre)
        // The backend no longer lists any active session, so closing also ended the session on the
        // server.
        assertTrue(backend.backend.sesiones.values.none { it.activa })
    }
}
