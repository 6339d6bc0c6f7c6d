/*
 * Forwards each scanned code string, unchecked, to escanearProductoRegistrado on the view model.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class EscanearProductoRegistrado(
    private val viewModel: ConteosViewModel
) : (String) -> Unit {
    override fun invoke(codigo: String) = viewModel.escanearProductoRegistrado(codigo)
}
