/*
 * A no-argument function object that calls recargarApertura on the view model it holds.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

private class RecargarAperturaFn(
    private val viewModel: AperturaCajaViewModel,
) : () -> Unit {
    override fun invoke(): Unit = viewModel.recargarApertura()
}
