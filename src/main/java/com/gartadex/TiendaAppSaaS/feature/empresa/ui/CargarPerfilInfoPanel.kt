package com.gartadex.TiendaAppSaaS.feature.empresa.ui

/**
 * Vuelve a pedir el perfil de la empresa.
 */
private class CargarPerfilInfoPanel(private val viewModel: EmpresaViewModel) : () -> Unit {
    /**
     * Makes the same view model call as CargarPerfilPantalla, with no arguments.
     */
    override fun invoke() { viewModel.cargarPerfil() }
}
