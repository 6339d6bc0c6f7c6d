/*
 * Zero-argument callback that simply calls PerfilViewModel.guardarDatosPersonales on each
 * invocation, nothing more.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

internal class GuardarDatosPersonalesAction(
    private val viewModel: PerfilViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.guardarDatosPersonales()
    }
}
