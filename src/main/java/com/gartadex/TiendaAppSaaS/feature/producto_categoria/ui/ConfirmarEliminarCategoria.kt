package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse

/** Pasa a conPermiso el permiso de eliminación física del viewModel junto con la acción de eliminar la categoría. */
internal class ConfirmarEliminarCategoria(
    private val conPermiso: (Boolean, () -> Unit) -> Unit,
    private val viewModel: CategoriaViewModel,
    private val cat: CategoriaProductoResponse,
    private val aEliminarDelegate: MutableState<CategoriaProductoResponse?>,
) : () -> Unit {
    override fun invoke() {
        // Gated by puedeEliminarFisico rather than puedeEditar, read on each invocation; the
        // action only sets aEliminarDelegate and never clears it.
        conPermiso(
            viewModel.puedeEliminarFisico,
            EliminarCategoria(cat, aEliminarDelegate)
        )
    }
}
