/*
 * Adapts the view model's confirmarAnulacion call into a no-argument function object.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class ConfirmarAnulacionRef(
    private val viewModel: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() = viewModel.confirmarAnulacion()
}
