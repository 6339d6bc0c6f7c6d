/*
 * Adapts PrestamosViewModel to a no-argument function that calls confirmarAnular.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class ConfirmarAnularReference(private val viewModel: PrestamosViewModel) : (() -> Unit) {
    override fun invoke() = viewModel.confirmarAnular()
}
