/*
 * Exposes the view model's limpiarFiltrosProductosRegistrados call as a () -> Unit callback.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class LimpiarFiltrosProductosRegistrados(
    private val viewModel: ConteosViewModel
) : () -> Unit {
    override fun invoke() = viewModel.limpiarFiltrosProductosRegistrados()
}
