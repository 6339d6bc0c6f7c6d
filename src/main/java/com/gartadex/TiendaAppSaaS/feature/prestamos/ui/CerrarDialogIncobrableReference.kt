/*
 * Adapts PrestamosViewModel to a no-argument function that calls cerrarDialogIncobrable on the
 * held view model.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class CerrarDialogIncobrableReference(private val viewModel: PrestamosViewModel) :
    (() -> Unit) {
    override fun invoke() = viewModel.cerrarDialogIncobrable()
}
