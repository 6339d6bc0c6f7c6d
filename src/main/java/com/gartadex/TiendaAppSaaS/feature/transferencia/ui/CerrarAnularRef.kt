/*
 * Adapts the view model's cerrarAnular call into a no-argument function object.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class CerrarAnularRef(
    private val viewModel: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() = viewModel.cerrarAnular()
}
