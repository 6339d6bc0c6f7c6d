/*
 * Serves as a Compose DisposableEffect result; disposing the effect closes the held login view
 * model.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import androidx.compose.runtime.DisposableEffectResult
import com.gartadex.TiendaAppSaaS.feature.auth.ui.LoginViewModel

class LoginDisposable(
    private val loginViewModel: LoginViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        loginViewModel.close()
    }
}
