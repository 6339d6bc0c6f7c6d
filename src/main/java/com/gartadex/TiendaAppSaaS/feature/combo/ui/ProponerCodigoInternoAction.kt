/*
 * Adapts the view model's proponerCodigoInterno call into a no-argument callback.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

private class ProponerCodigoInternoAction(
    private val viewModel: CombosViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.proponerCodigoInterno()
}
