/*
 * Adapts PrestamosViewModel to a no-argument function that calls confirmarAnularAbono.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class ConfirmarAnularAbonoReference(private val viewModel: PrestamosViewModel) :
    (() -> Unit) {
    override fun invoke() = viewModel.confirmarAnularAbono()
}
