/*
 * Adapts the view model's refrescarProductosSelector call into a no-argument callback.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

private class RefrescarProductosSelectorAction(
    private val viewModel: CombosViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refrescarProductosSelector()
}
