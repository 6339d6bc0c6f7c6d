/*
 * Adapts updateMotivoAnulacion into a function that passes each String value to the view model
 * without altering it.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class UpdateMotivoAnulacionRef(
    private val viewModel: TransferenciasViewModel
) : (String) -> Unit {
    override fun invoke(valor: String) = viewModel.updateMotivoAnulacion(valor)
}
