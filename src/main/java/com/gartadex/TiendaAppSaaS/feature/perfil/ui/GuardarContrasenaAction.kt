/*
 * Zero-argument callback that simply calls PerfilViewModel.guardarContrasena on each invocation.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

internal class GuardarContrasenaAction(
    private val viewModel: PerfilViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.guardarContrasena()
    }
}
