/*
 * Adapts setMotivoTraslado into a function that passes each String value unchanged to the view
 * model.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class SetMotivoTrasladoRef(
    private val viewModel: TransferenciasViewModel
) : (String) -> Unit {
    override fun invoke(valor: String) = viewModel.setMotivoTraslado(valor)
}
