/*
 * Adapts PrestamosViewModel to a no-argument function that calls cerrarDialogAnularAbono on the
 * held view model.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class CerrarDialogAnularAbonoReference(private val viewModel: PrestamosViewModel) :
    (() -> Unit) {
    override fun invoke() = viewModel.cerrarDialogAnularAbono()
}
