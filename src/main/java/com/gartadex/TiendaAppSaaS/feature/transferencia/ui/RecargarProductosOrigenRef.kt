/*
 * Adapts the view model's recargarProductosOrigen call into a no-argument function object that
 * forwards each call.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class RecargarProductosOrigenRef(
    private val viewModel: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() = viewModel.recargarProductosOrigen()
}
