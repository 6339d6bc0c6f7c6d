/*
 * Checks that window geometry and theme mode survive a restart. Each check writes through one
 * instance and then reads through a new instance over the same file in the temp folder. The one
 * screen used is 1920 by 1040 at the origin.
 */
package com.gartadex.TiendaAppSaaS.auth

import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.desktop.core.tema.PreferenciaTema
import com.gartadex.TiendaAppSaaS.desktop.window.SavedWindowState
import com.gartadex.TiendaAppSaaS.desktop.window.WindowBounds
import com.gartadex.TiendaAppSaaS.desktop.window.WindowPersistence
import com.gartadex.TiendaAppSaaS.desktop.window.WindowPreferences
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir

/** La ventana vuelve donde se dejó y el modo de tema elegido se conserva entre ejecuciones. */
@Timeout(60)
class VentanaTest {
    @TempDir
    lateinit var carpeta: Path
    private val pantalla = listOf(WindowBounds(0, 0, 1920, 1040))

    @Test
    fun `APP-02 la ventana se reabre donde quedo y una posicion fuera de pantalla se centra`(): Unit = runBlocking {
        val archivo = carpeta.resolve("window.properties")
        val preferencias = WindowPreferences(archivo)
        // The persistence starts from the restored state and writes through the given preferences,
        // using the runBlocking scope.
        val persistencia = WindowPersistence(preferencias.restore(pantalla), preferencias, this)
        persistencia.observe(WindowBounds(100, 50, 1300, 900), maximized = false, minimized = false)
        persistencia.observe(WindowBounds(100, 50, 1300, 900), maximized = true, minimized = false)
        // Closing ends the persistence before a new reader opens the file.
        persistencia.close()

        // Bounds 100,50 with size 1300 by 900, together with the maximized flag from the last
        // observe, come back from a fresh reader.
        assertEquals(SavedWindowState(WindowBounds(100, 50, 1300, 900), maximized = true), WindowPreferences(archivo).restore(pantalla))

        preferencias.save(SavedWindowState(WindowBounds(5000, 5000, 1300, 900)))
        // An off-screen position is centered and the size is kept: x = (1920 − 1300) / 2 = 310 and
        // y = (1040 − 900) / 2 = 70.
        assertEquals(WindowBounds(310, 70, 1300, 900), WindowPreferences(archivo).restore(pantalla).bounds)
    }

    @Test
    fun `APP-03 el modo oscuro elegido sigue al abrir otra vez`() {
        val archivo = carpeta.resolve("dispositivo.properties")
        // A file with nothing saved yields the light mode.
        assertEquals(ThemeMode.LIGHT, PreferenciaTema(archivo).modo.value)
        PreferenciaTema(archivo).cambiar(ThemeMode.DARK)

        assertEquals(ThemeMode.DARK, PreferenciaTema(archivo).modo.value)
    }
}
