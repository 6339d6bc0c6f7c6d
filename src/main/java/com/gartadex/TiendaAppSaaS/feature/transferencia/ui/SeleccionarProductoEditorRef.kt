/*
 * Adapts seleccionarProductoEditor into a function that takes a TransProductoUi from the
 * inventario UI package and hands that same product to the view model.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi

private class SeleccionarProductoEditorRef(
    private val viewModel: TransferenciasViewModel
) : (TransProductoUi) -> Unit {
    override fun invoke(producto: TransProductoUi) = viewModel.seleccionarProductoEditor(producto)
}
