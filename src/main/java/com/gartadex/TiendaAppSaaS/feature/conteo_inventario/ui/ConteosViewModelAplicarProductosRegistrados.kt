package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResumenResponse
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Vuelca la página que llegó del servidor a [ProductosRegistradosState]. Si hay recorte,
 * conserva el `totalItems` que ya tenía; si no, lo toma del total de la página.
 *
 * Además, descarga los thumbnails de los productos que esta página trae.
 */
internal fun ConteosViewModel.aplicarProductosRegistrados(
    ticket: Int,
    p: PageResponse<ConteoItemResumenResponse>,
) {
    // Replies from superseded loads are dropped, so an older page cannot overwrite a newer one.
    if (ticket != productosRegGeneracion) return
    _uiState.update { state ->
        val r = state.productosRegistrados
        // Under a cut, totalItems keeps its earlier value while total follows the page, so the two
        // can differ.
        state.copy(
            productosRegistrados =
                r.copy(
                    items = p.content,
                    totalItems = if (r.hayRecorte) r.totalItems else p.totalElements,
                    totalFiltro = p.totalElements,
                    totalPaginas = p.totalPages,
                    paginaActual = p.number,
                    cargado = true,
                ),
        )
    }
    // Thumbnails load in a separate coroutine after the list is published, and only for this
    // page's product ids.
    viewModelScope.launch {
        cargarThumbsDe(p.content.map { it.productoId })
    }
}
