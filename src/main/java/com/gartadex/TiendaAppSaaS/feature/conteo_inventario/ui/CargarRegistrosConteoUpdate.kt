/*
 * Puts a successful page of audit records into the registered-products state, replacing the
 * previous items and paging fields, then starts loading thumbnails for that page.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroAuditoriaResponse
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal suspend fun ConteosViewModel.cargarRegistrosConteoUpdate(
    ticket: Int,
    p: PageResponse<ConteoRegistroAuditoriaResponse>
) {
    // Ignore responses from a superseded request
    if (ticket != productosRegGeneracion) return
    _uiState.update { s ->
        s.copy(
            productosRegistrados = s.productosRegistrados.copy(
                totalElements = p.totalElements,
                currentPage = p.number,
                totalPages = p.totalPages,
                loaded = true,
                items = p.content,
            ),
        )
    }
    // Thumbnails load in their own coroutine, so this function returns without waiting for images.
    viewModelScope.launch { cargarThumbsRegistros(p) }
}
