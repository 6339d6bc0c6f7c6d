package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class CerrarConfirmarItem(
    private val viewModel: ConteosViewModel
) : () -> Unit {
    /**
     * Takes no arguments, so only the view model knows which item is closed.
     */
    override fun invoke() = viewModel.cerrarConfirmarItem()
}
