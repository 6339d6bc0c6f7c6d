/*
 * Wraps cargarMas on the view model as a no-argument callback.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

/** Carga más facturas. */
private class CargarMasAction(private val vm: MiFacturasViewModel) : () -> Unit {
    override fun invoke() {
        vm.cargarMas()
    }
}
