/*
 * Runs a tap check for every gesture and closes through onCerrar when a tap completes.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class CortinaAlertasGesto(private val onCerrar: () -> Unit) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // awaitEachGesture restarts this block after each gesture ends.
        awaitEachGesture { CortinaAlertasToque(onCerrar).run { ejecutar() } }
    }
}
