package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class ConfirmarAccionItem(
    private val viewModel: ConteosViewModel
) : () -> Unit {
    /**
     * Takes no item argument; the view model must already know the pending item.
     */
    override fun invoke() = viewModel.confirmarAccionItem()
}
