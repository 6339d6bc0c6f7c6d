/*
 * Adapts PrestamosViewModel to a no-argument function that calls cancelarFormulario.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class CancelarFormularioReference(private val viewModel: PrestamosViewModel) :
    (() -> Unit) {
    override fun invoke() = viewModel.cancelarFormulario()
}
