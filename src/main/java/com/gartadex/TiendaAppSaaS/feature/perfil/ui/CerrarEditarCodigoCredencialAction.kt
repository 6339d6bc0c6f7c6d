/*
 * Zero-argument callback delegating every invocation to
 * PerfilViewModel.cerrarEditarCodigoCredencial, holding no state beyond the view model.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

internal class CerrarEditarCodigoCredencialAction(
    private val viewModel: PerfilViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.cerrarEditarCodigoCredencial()
    }
}
