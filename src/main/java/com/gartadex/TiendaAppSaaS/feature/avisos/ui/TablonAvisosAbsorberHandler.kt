/*
 * For every gesture, waits for a press (even one already consumed) and consumes its release, so
 * later handlers see the up as consumed.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object TablonAvisosAbsorberHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false)
            val change = waitForUpOrCancellation()
            // A null change means the gesture was cancelled, so nothing is consumed.
            change?.consume()
        }
    }
}
