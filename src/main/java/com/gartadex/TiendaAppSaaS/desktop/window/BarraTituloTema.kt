package com.gartadex.TiendaAppSaaS.desktop.window

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.LocalIsDarkTheme

// Distingue el sistema operativo una vez: solo alli tiene sentido retitular la barra nativa.
private val sistema = System.getProperty("os.name").orEmpty().lowercase()
/**
 * If os.name is missing, neither check matches and the window keeps its default decoration.
 */
private val esWindows = sistema.startsWith("windows")
val esMacOs = sistema.startsWith("mac")

// Alto de la barra retitulada de macOS: se reserva el hueco para que el semaforo no tape el
// contenido de las pantallas.
private val AltoBarraMacOs = 28.dp

/**
 * Organiza la region del titulo de la ventana segun el sistema operativo. En Windows pinta el
 * color del tema sobre la barra nativa; en macOS retitula la barra con transparencia para
 * fundirla con el fondo y deja un hueco para el semaforo; en otros sistemas no toca nada y
 * hereda el decorado del gestor de ventanas.
 */
@Composable
fun BarraTituloTema(window: ComposeWindow, content: @Composable () -> Unit) {
    val oscuro = LocalIsDarkTheme.current
    // Dark themes use background and light themes use surface, both for the Windows bar and for
    // the macOS strip.
    val fondo = if (oscuro) AppTheme.colorScheme.background else AppTheme.colorScheme.surface
    val texto = if (oscuro) AppTheme.colorScheme.onBackground else AppTheme.colorScheme.onSurface

    when {
        esWindows -> {
            // Keyed on the colors and the dark flag, so a theme change repaints the native bar;
            // keyed only on the window, it would keep the first theme.
            LaunchedEffect(window, fondo, texto, oscuro) { BarraWindows.aplicar(window, fondo, texto, oscuro) }
            content()
        }
        esMacOs -> {
            // Keyed only on the window: these properties don't depend on the theme, and the Box
            // below carries the current color instead.
            LaunchedEffect(window) { prepararBarraMacOs(window) }
            // El contenido se empuja hacia abajo dejando libre la zona donde vive el semaforo.
            Box(
                Modifier.fillMaxSize()
                    .background(fondo)
                    .padding(top = AltoBarraMacOs),
            ) { content() }
        }
        else -> content()
    }
}

// Retitula la barra de macOS para que el contenido llegue hasta arriba y sea transparente (deja
// ver el color del fondo de la ventana), mediante client properties "apple.awt.*" del rootPane.
//  - fullWindowContent: el contenido se extiende bajo la barra.
//  - transparentTitleBar: la barra deja de pintar color y deja ver el fondo.
//  - windowTitleVisible=false: no mostrar el titulo.
private fun prepararBarraMacOs(window: ComposeWindow) {
    // The flags are set on every new window instance, because the effect restarts when the window
    // changes.
    window.rootPane.putClientProperty("apple.awt.fullWindowContent", true)
    window.rootPane.putClientProperty("apple.awt.transparentTitleBar", true)
    window.rootPane.putClientProperty("apple.awt.windowTitleVisible", false)
}
