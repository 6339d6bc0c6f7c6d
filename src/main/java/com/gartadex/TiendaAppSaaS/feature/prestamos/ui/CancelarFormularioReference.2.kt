package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

/**
 * Callable that forwards cancelling the form to the view model and holds no state.
 */
private class CancelarFormularioReference(
    private val viewModel: PrestamosViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelarFormulario()
    }
}
