/*
 * Adapts the view model's selector search into a string callback, forwarding the query unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

private class BuscarProductosSelectorAction(
    private val viewModel: CombosViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.buscarProductosSelector(p1)
}
