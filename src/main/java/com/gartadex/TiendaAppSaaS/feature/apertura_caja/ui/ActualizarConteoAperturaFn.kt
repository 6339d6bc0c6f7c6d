/*
 * A function object that passes an id and a count straight to the view model's
 * actualizarConteoApertura.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

private class ActualizarConteoAperturaFn(
    private val viewModel: AperturaCajaViewModel,
) : (Long, Int) -> Unit {
    override fun invoke(id: Long, cantidad: Int): Unit = viewModel.actualizarConteoApertura(id, cantidad)
}
