/*
 * Holds the view model and forwards each no-argument call to atras.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

private class AtrasPropiedadRef(private val viewModel: PropiedadProductoViewModel) : () -> Unit {
    override fun invoke() = viewModel.atras()
}
