/*
 * Holds the view model and forwards each no-argument call to agregarOpcionesLocales.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

private class AgregarOpcionesLocalesRef(private val viewModel: PropiedadProductoViewModel) : () -> Unit {
    override fun invoke() = viewModel.agregarOpcionesLocales()
}
