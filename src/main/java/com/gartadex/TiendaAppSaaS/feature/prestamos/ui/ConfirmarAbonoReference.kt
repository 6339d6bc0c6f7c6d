/*
 * Adapts PrestamosViewModel to a no-argument function that calls confirmarAbono.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class ConfirmarAbonoReference(private val viewModel: PrestamosViewModel) : (() -> Unit) {
    override fun invoke() = viewModel.confirmarAbono()
}
