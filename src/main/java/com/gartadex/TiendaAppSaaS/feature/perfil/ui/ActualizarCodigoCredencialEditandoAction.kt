/*
 * Single-argument callback that passes each received code string unchanged to
 * PerfilViewModel.updateCodigoCredencialEditando, doing nothing else.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

internal class ActualizarCodigoCredencialEditandoAction(
    private val viewModel: PerfilViewModel
) : (String) -> Unit {
    override fun invoke(codigo: String) {
        viewModel.updateCodigoCredencialEditando(codigo)
    }
}
