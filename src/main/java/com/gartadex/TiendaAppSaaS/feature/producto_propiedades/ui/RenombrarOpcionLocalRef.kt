/*
 * Passes the option id and text from each call, unchanged and in order, to renombrarOpcionLocal on
 * the held view model.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

private class RenombrarOpcionLocalRef(private val viewModel: PropiedadProductoViewModel) : (String, String) -> Unit {
    override fun invoke(opcionId: String, texto: String) = viewModel.renombrarOpcionLocal(opcionId, texto)
}
