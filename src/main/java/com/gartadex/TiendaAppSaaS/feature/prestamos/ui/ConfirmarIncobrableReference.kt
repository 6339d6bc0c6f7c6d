/*
 * Adapts PrestamosViewModel to a no-argument function that calls confirmarIncobrable.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class ConfirmarIncobrableReference(private val viewModel: PrestamosViewModel) : (() -> Unit) {
    override fun invoke() = viewModel.confirmarIncobrable()
}
