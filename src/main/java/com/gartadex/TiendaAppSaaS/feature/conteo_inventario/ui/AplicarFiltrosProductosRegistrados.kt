/*
 * Hands a ProductosRegistradosFiltroDraft, as received and unchecked, to the view model's
 * aplicarFiltrosProductosRegistrados.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class AplicarFiltrosProductosRegistrados(
    private val viewModel: ConteosViewModel
) : (ProductosRegistradosFiltroDraft) -> Unit {
    override fun invoke(filtro: ProductosRegistradosFiltroDraft) = viewModel.aplicarFiltrosProductosRegistrados(filtro)
}
