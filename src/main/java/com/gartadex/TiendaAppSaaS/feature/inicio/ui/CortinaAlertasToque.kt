/*
 * Detects one tap and calls onCerrar unless the release was consumed or the gesture was cancelled.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal class CortinaAlertasToque(private val onCerrar: () -> Unit) {

    suspend fun AwaitPointerEventScope.ejecutar() {
        // With requireUnconsumed = false, a press that a child already consumed still starts the
        // check.
        awaitFirstDown(requireUnconsumed = false)
        val arriba = waitForUpOrCancellation()
        if (arriba != null && !arriba.isConsumed) onCerrar()
    }
}
