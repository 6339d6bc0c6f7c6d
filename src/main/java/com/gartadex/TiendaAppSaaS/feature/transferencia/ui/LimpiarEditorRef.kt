/*
 * Adapts the view model's limpiarEditor call into a no-argument function object.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class LimpiarEditorRef(
    private val viewModel: TransferenciasViewModel
) : () -> Unit {
    override fun invoke() = viewModel.limpiarEditor()
}
