/*
 * Undoes the window setup when its Compose effect is disposed, first detaching both listeners,
 * then clearing the window references, and closing persistence last.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.window.FrameWindowScope
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.UbicacionVentanaPrincipal
import java.awt.event.WindowStateListener
import java.util.concurrent.atomic.AtomicReference

internal class WindowDisposable<T>(
    private val scope: FrameWindowScope,
    private val componentListener: WindowBoundsListener,
    private val stateListener: WindowStateListener,
    private val nativeWindow: AtomicReference<T?>,
    private val persistence: WindowPersistence,
) : DisposableEffectResult {
    override fun dispose() {
        scope.window.removeComponentListener(componentListener)
        scope.window.removeWindowStateListener(stateListener)
        // Empties the shared handle so code reading the AtomicReference finds null.
        nativeWindow.set(null)

        // Solo se limpia la referencia global si aún apunta a esta ventana.
        if (UbicacionVentanaPrincipal.ventana == scope.window) {
            UbicacionVentanaPrincipal.ventana = null
        }

        // Done after the bounds listener is removed, so that listener no longer calls observe on a
        // closed persistence.
        persistence.close()
    }
}
