/*
 * Adapts setEditorCantidad into a function that passes the raw String on to the view model
 * unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class SetEditorCantidadRef(
    private val viewModel: TransferenciasViewModel
) : (String) -> Unit {
    override fun invoke(valor: String) = viewModel.setEditorCantidad(valor)
}
