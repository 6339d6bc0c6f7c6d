/*
 * Adapts buscarProducto into a function that passes each String unchanged to the view model.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class BuscarProductoRef(
    private val viewModel: TransferenciasViewModel
) : (String) -> Unit {
    override fun invoke(valor: String) = viewModel.buscarProducto(valor)
}
