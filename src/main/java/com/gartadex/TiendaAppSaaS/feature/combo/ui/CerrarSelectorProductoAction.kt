/*
 * Adapts the view model's cerrarSelectorProducto call into a no-argument callback.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

private class CerrarSelectorProductoAction(
    private val viewModel: CombosViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.cerrarSelectorProducto()
}
