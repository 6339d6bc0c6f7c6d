/*
 * Reacts to the app lock state: it closes the overlay toggles and keeps the previous lock value in
 * estabaBloqueada, so the lock sound plays once per lock.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppUiState

/**
 * Si el estado está bloqueado se cierran cortinas, calculadora y notificaciones. El sonido suena
 * solo en la transición false -> true.
 */
internal suspend fun reaccionarBloqueo(
    sonidoBloqueo: FeedbackSoundPlayer?,
    bloqueoState: State<BloqueoAppUiState>,
    cortinaNotas: MutableState<Boolean>,
    cortinaAlertas: MutableState<Boolean>,
    calculadora: MutableState<Boolean>,
    popoverNotificaciones: MutableState<Boolean>,
    verNotificaciones: MutableState<Boolean>,
    estabaBloqueada: MutableState<Boolean>,
) {
    if (bloqueoState.value.bloqueado) {
        cortinaNotas.value = false
        cortinaAlertas.value = false
        calculadora.value = false
        popoverNotificaciones.value = false
        verNotificaciones.value = false
        // At this point estabaBloqueada still holds the previous value, because it is only updated
        // afterwards, so repeated calls while locked play nothing.
        if (!estabaBloqueada.value) sonidoBloqueo?.play(FeedbackSound.BLOQUEO)
    }
    // This is written on every call, locked or not, so unlocking resets it to false and the next
    // lock plays the sound again.
    estabaBloqueada.value = bloqueoState.value.bloqueado
}
