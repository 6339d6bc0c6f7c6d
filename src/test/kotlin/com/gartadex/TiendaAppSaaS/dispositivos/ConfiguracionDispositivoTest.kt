/*
 * Runs the device-settings ViewModel: the ticket and cash-drawer toggles and the sound volume are
 * saved to a local properties file, and the company's sales configuration is loaded over HTTP from
 * an in-process test backend. Setup matches the other device tests: a seeded backend on an
 * OS-chosen loopback port, a private Koin container pointed at it, and a blocking login that waits
 * for permissions. The ViewModel is built by hand with a sound player that records calls and with
 * preferences files in the test's temp folder. A second ViewModel over the same folder then shows
 * what was actually saved.
 */
package com.gartadex.TiendaAppSaaS.dispositivos

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.desktop.configuracion.ConfiguracionDispositivoViewModel
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.sonido.PreferenciasSonido
import com.gartadex.TiendaAppSaaS.desktop.core.tema.PreferenciaTema
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.ImpresoraTicketsDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.PreferenciasImpresora
import com.gartadex.TiendaAppSaaS.desktop.impresion.desktopImpresionModule
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.AperturaCajaApiService
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo.NivelVolumen
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.client.HttpClient
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.lang.reflect.Proxy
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
import org.koin.dsl.module

/** Preferencias de este equipo (CFG-01): se guardan localmente y la configuración de ventas llega del servidor. */
@Timeout(120)
class ConfiguracionDispositivoTest {
    /**
     * A new directory for each test. It holds the session, printer and device properties files, so
     * each test starts from empty preferences.
     */
    @TempDir
    lateinit var carpeta: Path
    /**
     * Started in arrancar and stopped in cerrar, after the Koin container is closed.
     */
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * Records every sound request as a (sound, factor) pair, so the test can check exactly which
     * sound was played and at what factor.
     */
    private val sonidos = mutableListOf<Pair<FeedbackSound, Float>>()

    /**
     * A dynamic proxy that satisfies injection of FelRepository. Any method call throws with the
     * method's name, so reaching billing makes the test fail right away.
     */
    private val sinFel = Proxy.newProxyInstance(FelRepository::class.java.classLoader, arrayOf(FelRepository::class.java)) { _, m, _ ->
        error("no usado: ${m.name}")
    } as FelRepository

    @BeforeTest
    fun arrancar() {
        // The data-folder property is set before the session module is created from Koin.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Binds to a free loopback port and returns without blocking this thread.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // Waits until the engine has bound, to learn the real port for the client URL.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            // The inline module supplies the FEL stub, the cash-opening API built on the shared
            // HttpClient, and the printer preferences and label printer. Both of the last two are
            // backed by the same impresora.properties file in the temp folder.
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopImpresionModule, configuracionVentasModule,
                module {
                    single { sinFel }
                    single { AperturaCajaApiService(get<HttpClient>()) }
                    single { PreferenciasImpresora(carpeta.resolve("impresora.properties")) }
                    single { EtiquetadoraDesktop(carpeta.resolve("impresora.properties")) }
                })
        }
        // Logs in and waits for a non-empty permission set, all within 30 s, before any test runs.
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
        // Closes the container first; the server stop uses a 100 ms grace period and a 1000 ms
        // timeout.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Returns the current value or the first later value that matches. After 30 s it fails with a
     * timeout instead of hanging the test.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /** Como lo arma la navegación (configuracionDispositivoViewModel), con los archivos de este equipo en la carpeta de la prueba. */
    private fun nuevoVm() = ConfiguracionDispositivoViewModel(
        impresora = koin.koin.get<ImpresoraTicketsDesktop>(),
        sonido = PreferenciasSonido(carpeta.resolve("dispositivo.properties")),
        reproductor = object : FeedbackSoundPlayer {
            // A normal play is logged with factor 1f, which sets it apart from previews that carry
            // an explicit factor.
            override fun play(sound: FeedbackSound) { sonidos += sound to 1f }
            override fun previsualizar(sound: FeedbackSound, factor: Float) { sonidos += sound to factor }
        },
        configuracionVentas = koin.koin.get<ConfiguracionVentasRepository>(),
        tema = PreferenciaTema(carpeta.resolve("dispositivo.properties")),
    )

    @Test
    fun `CFG-01 guarda agrupar, cajón y volumen en este equipo y muestra la configuración de la empresa`() = runBlocking<Unit> {
        // The ViewModel starts loading the company configuration as soon as it is built.
        val vm = nuevoVm()
        // Waits for the company request to finish and requires no error, which shows the sales
        // configuration came from the server.
        assertEquals(null, vm.uiState.cuando { !it.cargandoEmpresa }.errorEmpresa)
        // The draft as read from the empty files. The test flips the two booleans instead of
        // assuming their defaults.
        val inicial = vm.uiState.value.draft
        vm.onDraft(inicial.copy(agruparTicketPorCategoria = !inicial.agruparTicketPorCategoria, abrirCajonAlCobrar = !inicial.abrirCajonAlCobrar))
        // Choosing a volume previews the success sound once, at that level's factor, as the next
        // assertion checks.
        vm.onVolumen(NivelVolumen.BAJO)
        assertEquals(listOf(FeedbackSound.EXITO to NivelVolumen.BAJO.factor), sonidos)
        // Edits mark the draft as dirty; guardar must clear the flag after writing it.
        assertEquals(true, vm.uiState.value.isDirty)
        vm.guardar()
        assertEquals(false, vm.uiState.value.isDirty)

        // A fresh ViewModel reads the same dispositivo.properties. Its draft shows the flipped
        // toggles and the low volume only if guardar wrote them to disk.
        val otra = nuevoVm().uiState.value.draft
        assertEquals(listOf(!inicial.agruparTicketPorCategoria, !inicial.abrirCajonAlCobrar), listOf(otra.agruparTicketPorCategoria, otra.abrirCajonAlCobrar))
        assertEquals(NivelVolumen.BAJO, otra.nivelVolumen)
    }
}
