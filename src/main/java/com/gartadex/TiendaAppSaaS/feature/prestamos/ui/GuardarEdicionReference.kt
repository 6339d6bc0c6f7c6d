/*
 * Function object that forwards every call to PrestamosViewModel.guardarEdicion.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

private class GuardarEdicionReference(
    private val viewModel: PrestamosViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.guardarEdicion()
    }
}
