/*
 * Adapts PrestamosViewModel to a no-argument function that calls reintentarEdicion.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class ReintentarEdicionReference(private val viewModel: PrestamosViewModel) :
    (() -> Unit) {
    override fun invoke() = viewModel.reintentarEdicion()
}
