/*
 * Turns the view model's abrirSelectorProducto call into a callback that takes no arguments.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class TransferenciasScreenAbrirSelectorProducto(
    private val receiver: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.abrirSelectorProducto()
    }
}
