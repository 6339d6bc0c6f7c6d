/*
 * Holds the view model and forwards each no-argument call to reintentarDetalle.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

private class ReintentarDetallePropiedadRef(private val viewModel: PropiedadProductoViewModel) : () -> Unit {
    override fun invoke() = viewModel.reintentarDetalle()
}
