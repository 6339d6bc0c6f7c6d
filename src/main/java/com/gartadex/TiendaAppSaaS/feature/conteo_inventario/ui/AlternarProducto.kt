/*
 * Forwards each ConteoProductoUi it is invoked with to the view model's alternarProducto,
 * unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class AlternarProducto(
    private val viewModel: ConteosViewModel
) : (ConteoProductoUi) -> Unit {
    override fun invoke(producto: ConteoProductoUi) = viewModel.alternarProducto(producto)
}
