/*
 * Passes the option id from each call unchanged to quitarOpcionLocal on the held view model.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

private class QuitarOpcionLocalRef(private val viewModel: PropiedadProductoViewModel) : (String) -> Unit {
    override fun invoke(opcionId: String) = viewModel.quitarOpcionLocal(opcionId)
}
