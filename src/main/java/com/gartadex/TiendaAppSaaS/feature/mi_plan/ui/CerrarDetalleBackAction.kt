/*
 * Forwards each invocation, without arguments, to cerrarDetalle on the held view model.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

/** Cierra el detalle. */
private class CerrarDetalleBackAction(private val vm: MiFacturasViewModel) : () -> Unit {
    override fun invoke() {
        vm.cerrarDetalle()
    }
}
