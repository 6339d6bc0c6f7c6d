/*
 * Adapts PrestamosViewModel to a no-argument function that calls abrirDialogIncobrable.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class AbrirDialogIncobrableReference(private val viewModel: PrestamosViewModel) : (() -> Unit) {
    override fun invoke() = viewModel.abrirDialogIncobrable()
}
