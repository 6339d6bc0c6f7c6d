/*
 * Zero-argument callback that simply calls PerfilViewModel.descartarCambios on each invocation.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

internal class DescartarCambiosAction(
    private val viewModel: PerfilViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.descartarCambios()
    }
}
