/*
 * Records one category as pending deletion in shared Compose state; ConfirmarEliminarCategoria
 * hands this action to conPermiso with the physical-delete permission.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse

/** Marca la categoría como pendiente de eliminar. */
internal class EliminarCategoria(
    private val cat: CategoriaProductoResponse,
    private val aEliminarDelegate: MutableState<CategoriaProductoResponse?>,
) : () -> Unit {
    override fun invoke() {
        // Overwrites any category already pending, so only the most recent one is held; readers of
        // this state see the change.
        aEliminarDelegate.value = cat
    }
}
