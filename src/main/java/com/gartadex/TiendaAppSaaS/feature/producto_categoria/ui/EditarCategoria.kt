/*
 * Binds one category to the edit callback as a zero-argument action, which
 * ConfirmarEditarCategoria hands to conPermiso with the edit permission.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse

/** Solicita la edición de la categoría. */
internal class EditarCategoria(
    private val onRequestEditar: (CategoriaProductoResponse) -> Unit,
    private val cat: CategoriaProductoResponse,
) : () -> Unit {
    /**
     * Each call repeats the request with the same category.
     */
    override fun invoke() {
        onRequestEditar(cat)
    }
}
