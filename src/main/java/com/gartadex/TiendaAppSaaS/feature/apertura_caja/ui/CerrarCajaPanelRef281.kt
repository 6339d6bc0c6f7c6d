/*
 * Turns an AperturaCajaViewModel into a Boolean-taking function that forwards the flag as-is to
 * limpiarGrupoConteo and returns nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

internal class CerrarCajaPanelRef281(receiver: AperturaCajaViewModel) : Function1<Boolean, Unit> {
    private val receiver: AperturaCajaViewModel

    init {
        this.receiver = receiver
    }

    override operator fun invoke(p0: Boolean) {
        receiver.limpiarGrupoConteo(p0)
    }
}
