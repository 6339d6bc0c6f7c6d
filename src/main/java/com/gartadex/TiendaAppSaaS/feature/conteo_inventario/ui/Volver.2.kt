package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class Volver(
    private val viewModel: ConteosViewModel
) : () -> Unit {
    /**
     * Holds no state besides the view model, so instances are interchangeable.
     */
    override fun invoke() = viewModel.volver()
}
