/*
 * Zero-argument callback forwarding each invocation to PerfilViewModel.guardarCodigoCredencial,
 * without the Enter handler's in-progress check.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

internal class GuardarCodigoCredencialAction(
    private val viewModel: PerfilViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.guardarCodigoCredencial()
    }
}
