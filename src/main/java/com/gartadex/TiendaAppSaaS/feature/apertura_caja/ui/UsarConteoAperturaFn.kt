/*
 * A no-argument function object that calls usarConteoApertura on the view model it holds.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

private class UsarConteoAperturaFn(
    private val viewModel: AperturaCajaViewModel,
) : () -> Unit {
    override fun invoke(): Unit = viewModel.usarConteoApertura()
}
