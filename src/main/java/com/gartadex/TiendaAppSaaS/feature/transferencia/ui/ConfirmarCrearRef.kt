/*
 * Adapts the view model's confirmarCrear call into a no-argument function object.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class ConfirmarCrearRef(
    private val viewModel: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() = viewModel.confirmarCrear()
}
