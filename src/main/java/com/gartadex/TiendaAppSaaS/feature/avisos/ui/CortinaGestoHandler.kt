package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * El cierre por gesto sale de `awaitEachGesture { awaitFirstDown; waitForUpOrCancellation }`
 * y no de `detectTapGestures`: solo se cierra la cortina si el levantamiento del dedo no
 * lo consumió ningún componente interactivo (botones, iconos clicables, campos de texto),
 * es decir, con un "tap en el vacío". Cada ciclo `awaitFirstDown -> waitForUpOrCancellation`
 * comprueba el consumo de su propio levantamiento.
 */
internal class CortinaGestoHandler(private val onCerrar: () -> Unit) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // requireUnconsumed = false starts the cycle even when a child already consumed the
            // down, so the decision rests only on the up.
            awaitFirstDown(requireUnconsumed = false)
            // Null means the gesture was cancelled, for example by leaving bounds, so the curtain
            // stays open.
            val arriba = waitForUpOrCancellation()
            if (arriba != null && !arriba.isConsumed) {
                onCerrar()
            }
        }
    }
}
