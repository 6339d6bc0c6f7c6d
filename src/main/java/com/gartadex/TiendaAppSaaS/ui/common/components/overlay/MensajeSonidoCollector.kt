/*
 * Collects each UiMessage from a flow into shared Compose state and bumps a version counter. It
 * then plays the feedback sound that matches the message type, unless the message asks for
 * silence.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.overlay

import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayType
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import kotlinx.coroutines.flow.FlowCollector

private class MensajeSonidoCollector(
    private val sonido: FeedbackSoundPlayer?,
    private val mensajeDelegate: MutableState<UiMessage>,
    private val versionDelegate: MutableState<Int>
) : FlowCollector<UiMessage> {
    override suspend fun emit(value: UiMessage) {
        mensajeDelegate.value = value
        // Incrementing the version changes state on every emission, even when the message equals
        // the previous one.
        versionDelegate.value++
        if (!value.silenciarSonido) {
            // Other overlay types, or a null player, produce no sound.
            when (value.type) {
                OverlayType.SUCCESS -> sonido?.play(FeedbackSound.EXITO)
                OverlayType.WARNING -> sonido?.play(FeedbackSound.ADVERTENCIA)
                OverlayType.ERROR -> sonido?.play(FeedbackSound.ERROR)
                else -> {}
            }
        }
    }
}
