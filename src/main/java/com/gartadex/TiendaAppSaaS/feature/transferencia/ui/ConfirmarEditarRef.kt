/*
 * Adapts the view model's confirmarEditar call into a no-argument function object.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class ConfirmarEditarRef(
    private val viewModel: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() = viewModel.confirmarEditar()
}
