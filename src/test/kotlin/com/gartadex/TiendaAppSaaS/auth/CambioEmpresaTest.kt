/*
 * Tests switching companies from the selector against a running two-company backend, which
 * iniciarBackend returns together with its URL and a stop method. Setup builds a private Koin
 * application with the auth, session and cambioEmpresa modules and logs the admin into company 1.
 * Each test opens the selector through abrirSelector, drives the ViewModel through select,
 * password and confirm, and waits on uiState or transicion. A successful switch is checked in
 * three places: the ViewModel's route and visibility, SessionManager.userInfo, and
 * AuthRepository.sesion.
 */
package com.gartadex.TiendaAppSaaS.auth

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.di.cambioEmpresaModule
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EstadoEmpresaCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui.CambioEmpresaUiState
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui.CambioEmpresaViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendEnMarcha
import com.gartadex.TiendaAppSaaS.stubs.backend.iniciarBackend
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Cambio de empresa (CEMP) desde el selector, con el módulo del programa contra el backend de prueba con dos empresas. */
@Timeout(120)
class CambioEmpresaTest {
    @TempDir
    lateinit var carpeta: Path
    /**
     * Its url feeds networkModule, and its stop ends the server in cerrar.
     */
    private lateinit var backend: BackendEnMarcha
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        backend = iniciarBackend(BackendConfig(port = 0, segundaEmpresa = true))
        koin = koinApplication {
            modules(networkModule(backend.url), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), cambioEmpresaModule)
        }
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, 1L), remember = true)
            }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        backend.stop()
    }

    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Opens with route ventas, which CEMP-01 expects back in rutaTrasCambio. It waits until the
     * selector is visible, loading and refreshing have both finished, and two companies are
     * listed, so their estado values and names are final.
     */
    private suspend fun abrirSelector(vm: CambioEmpresaViewModel): CambioEmpresaUiState {
        vm.abrir("ventas")
        return vm.uiState.cuando { it.visible && !it.cargando && !it.actualizando && it.empresas.size == 2 }
    }

    @Test
    fun `CEMP-01 CEMP-02 CEMP-04 cambia a la otra empresa con la contrasena y vuelve a la ruta abierta`(): Unit = runBlocking {
        val vm = koin.koin.get<CambioEmpresaViewModel>()
        val lista = abrirSelector(vm)
        assertEquals(EstadoEmpresaCambio.ACTUAL, lista.empresas.first { it.empresaId == 1L }.estado)
        val sucursal = lista.empresas.first { it.empresaId == 2L }
        assertEquals("Mi Tienda Sucursal", sucursal.nombre)

        vm.seleccionar(sucursal)
        // Waits for the password step for company 2 before typing.
        vm.uiState.cuando { it.empresaContrasena?.empresaId == 2L }
        vm.actualizarContrasena("admin123")
        vm.confirmarContrasena()

        // Route, visibility and both session sources are checked only after activada turns true.
        vm.transicion.cuando { it?.activada == true }
        assertEquals("ventas", vm.rutaTrasCambio.value)
        assertEquals(false, vm.uiState.value.visible)
        // Waits on userInfo until it shows company 2 instead of reading its current value.
        assertEquals(2L, koin.koin.get<SessionManager>().userInfo.cuando { it?.empresaId == 2L }?.empresaId)
        assertEquals(2L, koin.koin.get<AuthRepository>().sesion.value?.empresaId)
        // transicionTerminada resets transicion to null synchronously.
        vm.transicionTerminada()
        assertEquals(null, vm.transicion.value)
    }

    @Test
    fun `CEMP-02 una contrasena equivocada se queda en la pantalla de contrasena y no cambia`(): Unit = runBlocking {
        val vm = koin.koin.get<CambioEmpresaViewModel>()
        val sucursal = abrirSelector(vm).empresas.first { it.empresaId == 2L }

        vm.seleccionar(sucursal)
        vm.actualizarContrasena("otra")
        vm.confirmarContrasena()

        // A wrong password leaves the password step for company 2 open with an error, and the
        // session stays on company 1.
        val estado = vm.uiState.cuando { it.errorContrasena != null }
        assertEquals("Contraseña incorrecta", estado.errorContrasena)
        assertEquals(2L, estado.empresaContrasena?.empresaId)
        assertEquals(1L, koin.koin.get<AuthRepository>().sesion.value?.empresaId)
    }
}
