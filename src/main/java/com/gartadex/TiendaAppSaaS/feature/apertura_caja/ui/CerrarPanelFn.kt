/*
 * A no-argument function object that calls cerrarPanel on the view model it holds.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

private class CerrarPanelFn(
    private val viewModel: AperturaCajaViewModel,
) : () -> Unit {
    override fun invoke(): Unit = viewModel.cerrarPanel()
}
