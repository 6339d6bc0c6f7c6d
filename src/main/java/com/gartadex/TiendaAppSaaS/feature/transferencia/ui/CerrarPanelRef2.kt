/*
 * Forwards each call to cerrarPanel as a no-argument function object, just as CerrarPanelRef does.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class CerrarPanelRef2(
    private val viewModel: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() = viewModel.cerrarPanel()
}
