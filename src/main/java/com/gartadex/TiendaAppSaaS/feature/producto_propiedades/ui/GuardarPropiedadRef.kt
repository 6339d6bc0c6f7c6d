/*
 * Holds the view model and forwards each no-argument call to guardar.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

private class GuardarPropiedadRef(private val viewModel: PropiedadProductoViewModel) : () -> Unit {
    override fun invoke() = viewModel.guardar()
}
