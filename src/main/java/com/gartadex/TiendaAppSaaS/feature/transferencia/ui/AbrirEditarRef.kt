/*
 * Adapts the view model's abrirEditar call into a no-argument function object.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class AbrirEditarRef(
    private val viewModel: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() = viewModel.abrirEditar()
}
