/*
 * Exposes the view model's refreshPanel call as a () -> Unit callback.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class RefreshPanel(
    private val viewModel: ConteosViewModel
) : () -> Unit {
    override fun invoke() = viewModel.refreshPanel()
}
