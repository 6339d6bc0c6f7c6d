/*
 * A no-argument function object that forwards every invocation to confirmarEntradaSesionUnica on
 * the view model.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui.CambioEmpresaViewModel

internal class ConfirmarEntradaSesionUnicaCallback(
    private val viewModel: CambioEmpresaViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmarEntradaSesionUnica()
    }
}
