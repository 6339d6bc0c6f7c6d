/*
 * Reads the lock state once per call and plays the success feedback sound when that state marks
 * the unlock as successful.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.State
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppUiState

// Sonido de desbloqueo: sólo cuando el desbloqueo fue exitoso.
internal fun reproducirSonidoDesbloqueo(sonidoBloqueo: FeedbackSoundPlayer?, bloqueoState: State<BloqueoAppUiState>) {
    // A null player means no sound.
    if (bloqueoState.value.desbloqueoExitoso) sonidoBloqueo?.play(FeedbackSound.EXITO)
}
