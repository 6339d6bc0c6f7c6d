/*
 * Zero-argument click callback that calls onProducto with the index and product captured at
 * construction.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

private class ProductoClickAction(
    private val onProducto: (Int, ProductoUiModel) -> Unit,
    private val index: Int,
    private val producto: ProductoUiModel,
) : Function0<Unit> {
    override fun invoke() {
        onProducto(index, producto)
    }
}
