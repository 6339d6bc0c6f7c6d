/*
 * Forwards each text value, unchanged, to the view model's setProductosRegistradosQuery.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class SetProductosRegistradosQuery(
    private val viewModel: ConteosViewModel
) : (String) -> Unit {
    override fun invoke(texto: String) = viewModel.setProductosRegistradosQuery(texto)
}
