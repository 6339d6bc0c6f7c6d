/*
 * Returns to the INFO detail through the view model's volver.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

private class VolverPantalla5(private val viewModel: EmpresaViewModel) : () -> Unit {
    override fun invoke() { viewModel.volver() }
}
