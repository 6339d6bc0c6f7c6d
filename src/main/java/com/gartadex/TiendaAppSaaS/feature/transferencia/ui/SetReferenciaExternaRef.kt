/*
 * Adapts setReferenciaExterna into a function that passes each String value to the view model
 * without altering it.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class SetReferenciaExternaRef(
    private val viewModel: TransferenciasViewModel
) : (String) -> Unit {
    override fun invoke(valor: String) = viewModel.setReferenciaExterna(valor)
}
