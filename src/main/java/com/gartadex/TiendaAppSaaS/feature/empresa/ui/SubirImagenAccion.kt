/*
 * Passes the view model's image upload to the screen as a callback.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

private class SubirImagenAccion(private val viewModel: EmpresaViewModel) : () -> Unit {
    override fun invoke() { viewModel.subirImagen() }
}
