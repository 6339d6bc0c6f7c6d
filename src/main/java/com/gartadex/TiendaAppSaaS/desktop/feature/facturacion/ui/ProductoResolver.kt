/*
 * Wraps a product cache and view model as a suspend function from product id to ProductoUiModel,
 * delegating each lookup to mapearCombosProducto.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

private class ProductoResolver(
    private val cache: Map<Long, ProductoUiModel>,
    private val viewModel: FacturacionViewModel
) : suspend (Long) -> ProductoUiModel? {
    override suspend fun invoke(id: Long): ProductoUiModel? =
        mapearCombosProducto(cache, viewModel, id)
}
