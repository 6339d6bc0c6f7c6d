/*
 * Adapts the view model's refreshDetalle call into a no-argument function object.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class RefreshDetalleRef(
    private val viewModel: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() = viewModel.refreshDetalle()
}
