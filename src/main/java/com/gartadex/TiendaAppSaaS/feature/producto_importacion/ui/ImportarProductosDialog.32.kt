package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val ANCHO_NUMERO = 44.dp

private fun LazyListScope.llenarFilas(
    moviles: List<Int>,
    relleno: Int,
    separacion: Dp,
    marcarCampos: Boolean,
    horizontal: androidx.compose.foundation.ScrollState,
    state: ImportacionCatalogoUiState,
    columnas: List<Int>,
    cs: ColorScheme,
    anchos: SnapshotStateMap<Int, Dp>,
    anchoCelda: Dp,
    campoDe: Map<String, String>,
    coincidencias: Set<String>,
    actual: Pair<String, String>?,
    ty: Typography,
) {
    // Keys from claveFila must be unique within the list; Compose throws on duplicates.
    items(moviles, key = { claveFila(it) }) { fila -> contenidoFila(moviles, separacion, marcarCampos, horizontal, state, columnas, campoDe, coincidencias, cs, actual, anchos, anchoCelda, ty, fila) }
    // Filas vacías de relleno al final de la hoja.
    items(relleno) {
        Row(horizontalArrangement = Arrangement.spacedBy(separacion)) {
            // Blank number cell of fixed width, kept outside the scrolled row.
            EncabezadoHoja("", false, false, Modifier.width(ANCHO_NUMERO).height(30.dp))
            // Shares the same ScrollState as the data rows, so filler cells scroll sideways in
            // step with them while the number cell stays in place.
            Row(Modifier.horizontalScroll(horizontal), horizontalArrangement = Arrangement.spacedBy(separacion)) {
                // Widths come from anchoDe with the same anchos map and anchoCelda fallback, so
                // filler columns follow resized columns.
                columnas.forEach { c ->
                    Box(Modifier.width(anchoDe(anchos, anchoCelda, c)).height(30.dp).background(cs.surface))
                }
            }
        }
    }
}
