package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiFactura

/** Abre el detalle de una factura. Action nombrada que captura la factura. */
private class AbrirDetalleAction(
    private val vm: MiFacturasViewModel,
    private val f: MiFactura,
) : () -> Unit {
    override fun invoke() {
        // Only the id is passed on; the rest of the captured factura is not forwarded.
        vm.abrirDetalle(f.id)
    }
}
