/*
 * Adapts the view model's abrirAnular call into a no-argument function object.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class AbrirAnularRef(
    private val viewModel: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() = viewModel.abrirAnular()
}
