/*
 * Forwards a scanned code string to the view model's escanearProductoCrear without checking it.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class EscanearProductoCrear(
    private val viewModel: ConteosViewModel
) : (String) -> Unit {
    override fun invoke(codigo: String) = viewModel.escanearProductoCrear(codigo)
}
