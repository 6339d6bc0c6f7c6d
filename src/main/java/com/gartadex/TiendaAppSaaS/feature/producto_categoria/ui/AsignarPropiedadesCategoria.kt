/*
 * Binds one category to the request callback as a zero-argument action, which
 * ConfirmarAsignarPropiedades hands to conPermiso to run later.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse

/** Solicita asignar propiedades a la categoría. */
internal class AsignarPropiedadesCategoria(
    private val onRequestAsignarPropiedades: (CategoriaProductoResponse) -> Unit,
    private val cat: CategoriaProductoResponse,
) : () -> Unit {
    override fun invoke() {
        // Passes the category captured at construction unchanged; this class makes no permission
        // check.
        onRequestAsignarPropiedades(cat)
    }
}
