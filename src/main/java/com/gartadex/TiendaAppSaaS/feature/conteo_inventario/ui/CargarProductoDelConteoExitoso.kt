/*
 * Stores a loaded count item in productoDelConteo when its ticket is still current, then starts
 * loading that product's thumbnail.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.lifecycle.viewModelScope

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class CargarProductoDelConteoExitoso(
    private val ticket: Int,
    private val viewModel: ConteosViewModel
) {

    suspend operator fun invoke(item: ConteoItemResponse) {
        // Stale responses return here, so neither the item nor its thumbnail request reaches the
        // state.
        if (ticket != viewModel.productoGeneracion) return
        // Only item is replaced; other productoDelConteo fields, such as error, keep their values.
        viewModel._uiState.update { s ->
            s.copy(
                productoDelConteo = s.productoDelConteo.copy(
                    item = item
                )
            )
        }
        // Carga la miniatura del producto en otra coroutine, sin esperarla.
        viewModel.viewModelScope.launch {
            viewModel.cargarThumbsDe(listOf(item.productoId))
        }
    }
}
