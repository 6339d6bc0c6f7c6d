/*
 * Exposes the view model as a one-string function; each call hands the text straight to
 * actualizarContrasena.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui.CambioEmpresaViewModel

internal class ActualizarContrasenaCallback(
    private val viewModel: CambioEmpresaViewModel,
) : (String) -> Unit {
    override fun invoke(contrasena: String) {
        viewModel.actualizarContrasena(contrasena)
    }
}
