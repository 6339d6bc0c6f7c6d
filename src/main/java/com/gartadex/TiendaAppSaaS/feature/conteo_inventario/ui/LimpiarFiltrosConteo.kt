/*
 * Exposes the view model's limpiarFiltros call as a () -> Unit callback.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class LimpiarFiltrosConteo(
    private val viewModel: ConteosViewModel
) : () -> Unit {
    override fun invoke() = viewModel.limpiarFiltros()
}
