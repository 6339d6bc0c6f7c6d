/*
 * Adapts quitarLinea into an Int-taking function that passes the index to the view model with no
 * range check here.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class QuitarLineaRef(
    private val viewModel: TransferenciasViewModel
) : (Int) -> Unit {
    override fun invoke(indice: Int) = viewModel.quitarLinea(indice)
}
