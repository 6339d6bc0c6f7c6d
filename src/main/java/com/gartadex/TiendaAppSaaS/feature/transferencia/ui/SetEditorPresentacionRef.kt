/*
 * Adapts setEditorPresentacion into a function that passes each Long value unchanged to the view
 * model.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class SetEditorPresentacionRef(
    private val viewModel: TransferenciasViewModel
) : (Long) -> Unit {
    override fun invoke(valor: Long) = viewModel.setEditorPresentacion(valor)
}
