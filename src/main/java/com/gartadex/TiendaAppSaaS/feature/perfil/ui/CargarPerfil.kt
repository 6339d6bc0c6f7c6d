/*
 * Wraps PerfilViewModel.cargarPerfil as a no-argument function object for callers.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

internal class CargarPerfil(private val viewModel: PerfilViewModel) : () -> Unit {
    override fun invoke() = viewModel.cargarPerfil()
}
