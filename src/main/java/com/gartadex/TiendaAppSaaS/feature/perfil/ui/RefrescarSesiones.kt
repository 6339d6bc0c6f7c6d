/*
 * Wraps PerfilViewModel.refreshSesiones as a no-argument function object visible only in this
 * file.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

private class RefrescarSesiones(private val viewModel: PerfilViewModel) : () -> Unit {
    override fun invoke() = viewModel.refreshSesiones()
}
