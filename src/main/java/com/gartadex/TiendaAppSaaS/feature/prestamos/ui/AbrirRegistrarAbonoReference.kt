/*
 * Adapts PrestamosViewModel to a no-argument function that calls abrirRegistrarAbono.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class AbrirRegistrarAbonoReference(private val viewModel: PrestamosViewModel) :
    (() -> Unit) {
    override fun invoke() = viewModel.abrirRegistrarAbono()
}
