package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

/** Reintenta cargar el listado de facturas. */
private class ReintentarListadoAction(private val vm: MiFacturasViewModel) : () -> Unit {
    override fun invoke() {
        // This action holds only vm, so one instance can be reused across recompositions.
        vm.reintentarListado()
    }
}
