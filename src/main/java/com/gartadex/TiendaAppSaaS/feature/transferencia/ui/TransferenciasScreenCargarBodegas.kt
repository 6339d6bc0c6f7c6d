/*
 * Wraps the view model's cargarBodegas call as a callback that takes no arguments.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class TransferenciasScreenCargarBodegas(
    private val receiver: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.cargarBodegas()
    }
}
