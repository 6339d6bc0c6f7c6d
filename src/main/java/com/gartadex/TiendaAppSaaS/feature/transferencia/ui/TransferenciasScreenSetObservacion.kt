/*
 * Passes each text value it receives straight to the view model's setObservacion.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class TransferenciasScreenSetObservacion(
    private val receiver: TransferenciasViewModel
) : (String) -> Unit {
    override fun invoke(p1: String) {
        receiver.setObservacion(p1)
    }
}
