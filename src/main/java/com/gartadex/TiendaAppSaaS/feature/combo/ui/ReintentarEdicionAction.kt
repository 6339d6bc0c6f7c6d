/*
 * Adapts the view model's reintentarEdicion call into a no-argument callback.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

private class ReintentarEdicionAction(
    private val viewModel: CombosViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.reintentarEdicion()
}
