package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Manejador "mantén para comparar": muestra la imagen original mientras se mantiene pulsado el botón. */
internal class BotonCompararPointerHandler(private val onVerOriginal: (Boolean) -> Unit) : PointerInputEventHandler {
    /**
     * tryAwaitRelease returns on either release or cancel, so onVerOriginal(false) follows both.
     */
    override suspend fun PointerInputScope.invoke() = detectTapGestures(
        onPress = { onVerOriginal(true); tryAwaitRelease(); onVerOriginal(false) },
    )
}
