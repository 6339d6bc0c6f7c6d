/*
 * Adapts the view model's cerrarEditar call into a no-argument function object.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class CerrarEditarRef(
    private val viewModel: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() = viewModel.cerrarEditar()
}
