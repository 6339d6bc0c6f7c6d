/*
 * Adapts the view model's generarBarras call into a no-argument callback.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

private class GenerarBarrasAction(
    private val viewModel: CombosViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.generarBarras()
}
