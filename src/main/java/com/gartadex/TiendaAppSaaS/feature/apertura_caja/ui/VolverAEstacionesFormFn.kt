/*
 * A no-argument function object that calls volverAEstaciones on the view model, like the Barra and
 * Screen variants.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

private class VolverAEstacionesFormFn(
    private val viewModel: AperturaCajaViewModel,
) : () -> Unit {
    override fun invoke(): Unit = viewModel.volverAEstaciones()
}
