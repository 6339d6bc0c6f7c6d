/*
 * Scrolls the review sheet until the selected cell is visible. The lazy list first shows the
 * cell's row. The cell's pixel offset is then summed from the columns before it, and the
 * horizontal scroll animates only if the cell sticks out.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

/** Lleva al usuario hasta la celda seleccionada. */
private suspend fun scrollHojaRevision(
    sel: Pair<Int, Int>?,
    lista: LazyListState,
    densidad: Density,
    campos: List<CampoImportacion>,
    anchoVisible: Dp,
    horizontal: ScrollState,
    separacion: Dp,
    anchos: SnapshotStateMap<String, Dp>,
    libre: Dp,
    sumaPesos: Float,
) {
    // With no selection, nothing scrolls.
    val cel = sel ?: return
    val (r, c) = cel

    // Vertical: traer la fila al área visible.
    lista.mostrarItem(r)

    // Horizontal: calcular la posición de la celda y traerla a la vista.
    with(densidad) {
        var inicioPx = 0
        for (campo in campos.take(c)) {
            // Each earlier column adds its width plus one gap, rounded per column: two 100dp
            // columns with 8dp gaps put column 2 at 216dp.
            inicioPx += (anchoDe(anchos, libre, sumaPesos, campo) + separacion).roundToPx()
        }
        val anchoCeldaPx = anchoDe(anchos, libre, sumaPesos, campos[c]).roundToPx()
        val vistaPx = anchoVisible.roundToPx()
        // A hidden left edge is aligned to the left, and a right edge past the view is aligned to
        // the right; otherwise nothing moves.
        when {
            inicioPx < horizontal.value ->
                horizontal.animateScrollTo(inicioPx)
            inicioPx + anchoCeldaPx > horizontal.value + vistaPx ->
                horizontal.animateScrollTo(inicioPx + anchoCeldaPx - vistaPx)
        }
    }
}
