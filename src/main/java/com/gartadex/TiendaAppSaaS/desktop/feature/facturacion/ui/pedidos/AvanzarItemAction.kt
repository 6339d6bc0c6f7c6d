/*
 * Turns a tracking item and its action set into a no-argument callback that, each time it is
 * invoked, passes that item to onAvanzar.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse

internal class AvanzarItemAction(
    private val acciones: TrackingAcciones,
    private val item: VentaTrackingResponse,
) : () -> Unit {

    override fun invoke() {
        acciones.onAvanzar(item)
    }
}
