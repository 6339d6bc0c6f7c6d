/*
 * Adapts seleccionarOrigen into a function that passes each Long identifier unchanged to the view
 * model.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class SeleccionarOrigenRef(
    private val viewModel: TransferenciasViewModel
) : (Long) -> Unit {
    override fun invoke(valor: Long) = viewModel.seleccionarOrigen(valor)
}
