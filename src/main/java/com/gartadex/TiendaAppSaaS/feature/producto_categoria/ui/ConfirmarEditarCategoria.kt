package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse

/** Pasa a conPermiso el permiso de edición del viewModel junto con la acción de editar la categoría. */
internal class ConfirmarEditarCategoria(
    private val conPermiso: (Boolean, () -> Unit) -> Unit,
    private val viewModel: CategoriaViewModel,
    private val onRequestEditar: (CategoriaProductoResponse) -> Unit,
    private val cat: CategoriaProductoResponse,
) : () -> Unit {
    override fun invoke() {
        // Permission is read on every invocation, so a change in puedeEditar applies without
        // rebuilding this object.
        conPermiso(viewModel.puedeEditar, EditarCategoria(onRequestEditar, cat))
    }
}
