/*
 * Passes the view model's colour reset to the screen as a callback.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

private class RestablecerColorAccion(private val viewModel: EmpresaViewModel) : () -> Unit {
    override fun invoke() { viewModel.restablecerColor() }
}
