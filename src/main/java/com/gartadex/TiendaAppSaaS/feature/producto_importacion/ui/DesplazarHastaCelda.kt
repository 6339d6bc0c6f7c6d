package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/**
 * Desplaza la grilla —vertical y horizontal— hasta dejar `actual` a la vista.
 */
internal suspend fun desplazarHastaCelda(
    actual: Pair<Int, Int>?,
    moviles: List<Int>,
    lista: LazyListState,
    densidad: Density,
    columnas: List<Int>,
    anchoVisible: Dp,
    horizontal: ScrollState,
    separacion: Dp,
    anchos: SnapshotStateMap<Int, Dp>,
    anchoCelda: Dp
) {
    // A null cell means nothing is selected, so neither axis scrolls.
    val (r, c) = actual ?: return
    // Vertical: trae la fila a la vista.
    // `-3` deja filas de contexto por encima en vez de pegarla al borde.
    val i = moviles.indexOf(r)
    if (i >= 0) lista.scrollToItem((i - 3).coerceAtLeast(0))
    // Horizontal: se scrollea lo justo para dejar la celda entera adentro de la parte visible.
    with(densidad) {
        var inicio = 0
        // Start offset sums each earlier column plus its gap; at density 1, widths 100 and 120
        // with gap 8 give 236.
        for (col in columnas.takeWhile { it != c }) inicio += (anchoDe(anchos, anchoCelda, col) + separacion).roundToPx()
        val ancho = anchoDe(anchos, anchoCelda, c).roundToPx()
        val vista = anchoVisible.roundToPx()
        // If the cell already lies inside the visible range, neither branch runs and nothing
        // scrolls.
        when {
            inicio < horizontal.value -> horizontal.animateScrollTo(inicio)
            inicio + ancho > horizontal.value + vista -> horizontal.animateScrollTo(inicio + ancho - vista)
        }
    }
}
