/*
 * Draws the login screen headless with LoginViewModel from the real modules, against a test
 * backend. The backend and Koin are built inside the test, and try/finally tears both down even if
 * the Compose checks fail. A fake UriHandler records URIs instead of opening a browser, so the
 * test can check the page the update button asks for.
 */
package com.gartadex.TiendaAppSaaS.auth

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.ui.ActualizacionLogin
import com.gartadex.TiendaAppSaaS.feature.auth.ui.LoginScreen
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.iniciarBackend
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.dsl.koinApplication

/** Pantalla de acceso pintada sin ventana, con el LoginViewModel del módulo contra el backend de prueba. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class LoginUiTest {
    @TempDir
    lateinit var carpeta: Path

    @Test
    fun `AUTH-09 el acceso muestra la version instalada y abre la pagina de descargas`() {
        // The property must be set before the modules are built, as in the other session tests.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        val backend = iniciarBackend(BackendConfig(port = 0))
        val koin = koinApplication {
            modules(networkModule(backend.url), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")))
        }
        val abiertos = mutableListOf<String>()
        // Collects every URI the screen tries to open. An empty list would mean the button did
        // nothing.
        val navegador = object : UriHandler { override fun openUri(uri: String) { abiertos += uri } }
        try {
            runComposeUiTest {
                setContent {
                    CompositionLocalProvider(LocalUriHandler provides navegador) {
                        TiendaAppSaaSTheme {
                            // ActualizacionLogin gives the installed version and the downloads
                            // page that the screen shows and opens.
                            LoginScreen(koin.koin.get(), {}, null, { koin.koin.get() },
                                ActualizacionLogin(versionInstalada = "1.4.0", paginaDescargas = "https://downloads.example/#descargar"))
                        }
                    }
                }
                // The version is shown with a "v" prefix.
                onNodeWithText("v1.4.0").assertIsDisplayed()
                onNodeWithText("Buscar actualizaciones").performClick()
                // The button must open exactly the configured page, and only once.
                assertEquals(listOf("https://downloads.example/#descargar"), abiertos)
            }
        } finally {
            koin.close()
            backend.stop()
        }
    }
}
