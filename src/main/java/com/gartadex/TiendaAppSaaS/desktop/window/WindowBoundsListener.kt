/*
 * Registered as an AWT component listener, it hands the Compose window to persistence whenever the
 * window changes size or position.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import androidx.compose.ui.window.FrameWindowScope
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

internal class WindowBoundsListener(
    private val persistence: WindowPersistence,
    private val scope: FrameWindowScope,
) : ComponentAdapter() {
    /**
     * Resize and move both pass the whole window, not the event.
     */
    override fun componentResized(event: ComponentEvent) {
        persistence.observe(scope.window)
    }

    override fun componentMoved(event: ComponentEvent) {
        persistence.observe(scope.window)
    }
}
