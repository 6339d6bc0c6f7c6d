/*
 * Adapts PrestamosViewModel to a no-argument function that calls abrirDialogContraparte.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class AbrirDialogContraparteReference(private val viewModel: PrestamosViewModel) : (() -> Unit) {
    override fun invoke() = viewModel.abrirDialogContraparte()
}
