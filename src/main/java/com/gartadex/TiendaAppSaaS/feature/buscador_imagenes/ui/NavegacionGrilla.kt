package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** Estado de navegación de la grilla: su [gridState] y el cursor actual. */
private class NavegacionGrilla(val gridState: LazyGridState) {
    /** Índice con el cursor; `-1` = sin cursor. */
    var cursor by mutableIntStateOf(-1)
}
