/*
 * Handles key presses for the pager; the class is a (KeyEvent) -> Boolean, so it can be passed
 * wherever a key-handler function is expected. Scrolling runs in a coroutine launched on scope,
 * since the page helpers suspend, while invoke returns at once.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Arrow keys move the photo viewer one page back or forward
internal class TeclasVisorFotos(
    private val scope: CoroutineScope,
    private val pager: PagerState,
    private val lista: List<FotoCarrusel>
) : (KeyEvent) -> Boolean {
    override fun invoke(evento: KeyEvent): Boolean {
        // Key-up and other event types are reported as unhandled.
        if (evento.type != KeyEventType.KeyDown) return false
        // True marks an arrow key as consumed; any other key returns false.
        return when (evento.key) {
            Key.DirectionLeft -> {
                scope.launch { retrocederPagina(pager) }
                true
            }

            Key.DirectionRight -> {
                scope.launch { avanzarPagina(pager, lista) }
                true
            }

            else -> false
        }
    }
}
