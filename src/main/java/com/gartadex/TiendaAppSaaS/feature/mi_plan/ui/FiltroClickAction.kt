/*
 * Captures a fixed invoice status and, when invoked, passes it to cambiarFiltro on the view model.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.EstadoFactura

/** Selecciona un chip de filtro. */
private class FiltroClickAction(
    private val vm: MiFacturasViewModel,
    private val filtro: EstadoFactura,
) : () -> Unit {
    override fun invoke() {
        vm.cambiarFiltro(filtro)
    }
}
