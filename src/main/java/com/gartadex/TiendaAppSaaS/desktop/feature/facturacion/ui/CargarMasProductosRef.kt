/*
 * Exposes the view model's cargarMasProductos call as a plain no-argument function.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

private class CargarMasProductosRef(private val viewModel: FacturacionViewModel) : () -> Unit {
    override fun invoke() = viewModel.cargarMasProductos()
}
