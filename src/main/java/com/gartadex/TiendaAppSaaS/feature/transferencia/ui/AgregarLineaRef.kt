/*
 * Adapts the view model's agregarLinea call into a no-argument function object.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class AgregarLineaRef(
    private val viewModel: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() = viewModel.agregarLinea()
}
