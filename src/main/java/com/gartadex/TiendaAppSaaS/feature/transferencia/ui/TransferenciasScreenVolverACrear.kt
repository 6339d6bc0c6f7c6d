/*
 * Exposes the view model's volverACrear call as a callback that takes no arguments.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class TransferenciasScreenVolverACrear(
    private val receiver: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.volverACrear()
    }
}
