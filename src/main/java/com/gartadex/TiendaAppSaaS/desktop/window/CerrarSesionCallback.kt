/*
 * Wraps the session view model so each no-argument call runs cerrarSesion.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import com.gartadex.TiendaAppSaaS.feature.auth.ui.AuthSessionViewModel

internal class CerrarSesionCallback(
    private val viewModel: AuthSessionViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.cerrarSesion()
    }
}
