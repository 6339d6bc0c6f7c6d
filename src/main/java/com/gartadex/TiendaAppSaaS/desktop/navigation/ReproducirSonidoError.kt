/*
 * Plays the error feedback sound each time it is called while the lock state counts failed unlock
 * attempts.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.State
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppUiState

// Sonido de error cuando hay intentos de desbloqueo fallidos.
internal fun reproducirSonidoError(sonidoBloqueo: FeedbackSoundPlayer?, bloqueoState: State<BloqueoAppUiState>) {
    // Any count above zero plays once per call, so 3 still plays once; a null player skips it.
    if (bloqueoState.value.intentosFallidos > 0) sonidoBloqueo?.play(FeedbackSound.ERROR)
}
