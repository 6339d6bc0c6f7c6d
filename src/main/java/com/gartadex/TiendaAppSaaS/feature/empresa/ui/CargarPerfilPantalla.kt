package com.gartadex.TiendaAppSaaS.feature.empresa.ui

/**
 * Pide el perfil de la empresa.
 */
private class CargarPerfilPantalla(private val viewModel: EmpresaViewModel) : () -> Unit {
    /**
     * Identical to CargarPerfilInfoPanel; both only call cargarPerfil without arguments.
     */
    override fun invoke() { viewModel.cargarPerfil() }
}
