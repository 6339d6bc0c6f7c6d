/*
 * Zero-argument callback that forwards each invocation to
 * PerfilViewModel.abrirEditarCodigoCredencial and does nothing else.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

internal class AbrirEditarCodigoCredencialAction(
    private val viewModel: PerfilViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.abrirEditarCodigoCredencial()
    }
}
