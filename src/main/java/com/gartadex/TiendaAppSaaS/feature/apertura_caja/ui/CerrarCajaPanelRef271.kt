/*
 * Wraps one AperturaCajaViewModel as a no-argument function; each invocation calls
 * usarConteoDejado on that same receiver.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

internal class CerrarCajaPanelRef271(receiver: AperturaCajaViewModel) : Function0<Unit> {
    private val receiver: AperturaCajaViewModel

    init {
        this.receiver = receiver
    }

    override operator fun invoke() {
        receiver.usarConteoDejado()
    }
}
