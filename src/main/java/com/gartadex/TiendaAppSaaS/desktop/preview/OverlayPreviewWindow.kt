/*
 * Launches a standalone desktop window that renders the overlay preview content with a real
 * desktop sound player, so overlay notices can be seen and heard.
 */
package com.gartadex.TiendaAppSaaS.desktop.preview

import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

import com.gartadex.TiendaAppSaaS.desktop.core.sonido.FeedbackSoundPlayerDesktop
import com.gartadex.TiendaAppSaaS.desktop.core.sonido.PreferenciasSonido
import com.gartadex.TiendaAppSaaS.ui.common.components.overlay.preview.OverlayPruebaContent

fun main() = application {
    // Initial size is 1100×760 dp, and the state is remembered so user resizes persist across
    // recompositions.
    val state = rememberWindowState(width = 1100.dp, height = 760.dp)

    // Closing this only window exits the whole application.
    Window(
        onCloseRequest = ::exitApplication,
        state = state,
        title = "MiTienda — Avisos del overlay",
    ) {
        // Player de sonido real
        val sonido = remember { FeedbackSoundPlayerDesktop(PreferenciasSonido()) }
        OverlayPruebaContent(sonido)
    }
}
