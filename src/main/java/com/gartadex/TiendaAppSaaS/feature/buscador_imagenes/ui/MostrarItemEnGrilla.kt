package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

import androidx.compose.foundation.lazy.grid.LazyGridState

import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

/**
 * Llama a mostrarItem sobre el estado de la grilla con el índice indicado.
 */
private suspend fun mostrarItemEnGrilla(gridState: LazyGridState, nuevo: Int) {
    // nuevo passes through unchanged with no range check here; needs a coroutine.
    gridState.mostrarItem(nuevo)
}
