/*
 * Forwards the ProductosRegistradosCampo it receives to the view model's
 * quitarFiltroProductosRegistrados, one field per call.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class QuitarFiltroProductosRegistrados(
    private val viewModel: ConteosViewModel
) : (ProductosRegistradosCampo) -> Unit {
    override fun invoke(campo: ProductosRegistradosCampo) = viewModel.quitarFiltroProductosRegistrados(campo)
}
