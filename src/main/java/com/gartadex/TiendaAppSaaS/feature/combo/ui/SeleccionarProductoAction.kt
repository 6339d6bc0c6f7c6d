/*
 * Adapts the view model's product selection into a callback that takes a
 * ProductoConPresentacionesLocal and passes it straight to seleccionarProducto.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal

private class SeleccionarProductoAction(
    private val viewModel: CombosViewModel,
) : (ProductoConPresentacionesLocal) -> Unit {
    override fun invoke(p1: ProductoConPresentacionesLocal) = viewModel.seleccionarProducto(p1)
}
