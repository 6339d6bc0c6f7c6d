/*
 * Passes both indices from each call, in the same order, to moverOpcionLocal on the held view
 * model.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

private class MoverOpcionLocalRef(private val viewModel: PropiedadProductoViewModel) : (Int, Int) -> Unit {
    override fun invoke(desde: Int, hacia: Int) = viewModel.moverOpcionLocal(desde, hacia)
}
