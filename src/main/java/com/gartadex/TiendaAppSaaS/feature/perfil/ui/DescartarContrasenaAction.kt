/*
 * Zero-argument callback that simply calls PerfilViewModel.descartarContrasena on each invocation.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

internal class DescartarContrasenaAction(
    private val viewModel: PerfilViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.descartarContrasena()
    }
}
