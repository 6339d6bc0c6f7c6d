/*
 * Wraps PerfilViewModel.editarInformacion as a no-argument function object visible only in this
 * file.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

private class EditarInformacion(private val viewModel: PerfilViewModel) : () -> Unit {
    override fun invoke() = viewModel.editarInformacion()
}
