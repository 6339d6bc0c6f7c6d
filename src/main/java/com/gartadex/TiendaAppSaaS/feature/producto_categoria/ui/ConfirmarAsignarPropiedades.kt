package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse

/** Pasa a conPermiso el permiso de edición del viewModel junto con la acción de asignar propiedades. */
internal class ConfirmarAsignarPropiedades(
    private val conPermiso: (Boolean, () -> Unit) -> Unit,
    private val viewModel: CategoriaViewModel,
    private val onRequestAsignarPropiedades: (CategoriaProductoResponse) -> Unit,
    private val cat: CategoriaProductoResponse,
) : () -> Unit {
    override fun invoke() {
        // Gated by puedeEditar, the same flag as editing, read on each invocation; a new action is
        // built per call.
        conPermiso(viewModel.puedeEditar, AsignarPropiedadesCategoria(onRequestAsignarPropiedades, cat))
    }
}
