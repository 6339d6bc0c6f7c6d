/*
 * Adapts the view model's abrirFiltrosProductosRegistrados call into a plain () -> Unit callback.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class AbrirFiltrosProductosRegistrados(
    private val viewModel: ConteosViewModel
) : () -> Unit {
    override fun invoke() = viewModel.abrirFiltrosProductosRegistrados()
}
