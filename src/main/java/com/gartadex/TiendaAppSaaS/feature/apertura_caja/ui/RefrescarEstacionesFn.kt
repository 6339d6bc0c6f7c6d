/*
 * A no-argument function object that calls refresh on the view model it holds.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

private class RefrescarEstacionesFn(
    private val viewModel: AperturaCajaViewModel,
) : () -> Unit {
    override fun invoke(): Unit = viewModel.refresh()
}
