package com.gartadex.TiendaAppSaaS.desktop.window

import androidx.compose.runtime.DisposableEffectResult
import com.gartadex.TiendaAppSaaS.feature.auth.ui.AuthSessionViewModel

/**
 * Releases the session view model when desktop Compose leaves composition.
 */
class SessionViewModelDisposer(
    private val sessionViewModel: AuthSessionViewModel
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition, closing the session view model along
     * with it.
     */
    override fun dispose() {
        sessionViewModel.close()
    }
}
