/*
 * Adapts an AperturaCajaViewModel into a two-argument function that passes its Long and Int,
 * unchanged and in order, to actualizarConteoCierre.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

internal class CerrarCajaPanelRef221(receiver: AperturaCajaViewModel) : Function2<Long, Int, Unit> {
    private val receiver: AperturaCajaViewModel

    init {
        this.receiver = receiver
    }

    override operator fun invoke(p0: Long, p1: Int) {
        receiver.actualizarConteoCierre(p0, p1)
    }
}
