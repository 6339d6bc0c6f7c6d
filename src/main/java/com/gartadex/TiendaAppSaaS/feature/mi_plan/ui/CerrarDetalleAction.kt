/*
 * Wraps cerrarDetalle on the view model as a no-argument callback.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

/** Cierra el detalle. */
private class CerrarDetalleAction(private val vm: MiFacturasViewModel) : () -> Unit {
    override fun invoke() {
        vm.cerrarDetalle()
    }
}
