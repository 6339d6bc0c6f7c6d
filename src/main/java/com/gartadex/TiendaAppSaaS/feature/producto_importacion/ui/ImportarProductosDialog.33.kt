package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.archivos.cursorAnchoColumna
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.letraColumna

@Composable
private fun BoxWithConstraintsScope.PROSContenidoParaDistanciaMapa(
    columnas: List<Int>,
    separacion: Dp,
    state: ImportacionCatalogoUiState,
    filas: List<Int>,
    actual: Pair<Int, Int>?,
    coincidencias: Set<Int>,
    marcarCampos: Boolean,
    campoDe: Map<Int, CampoProducto?>,
    cs: ColorScheme,
    ty: Typography,
) {
    // Floored at 1 so the width split below never divides by zero when there are no columns.
    val n = columnas.size.coerceAtLeast(1)
    // Reparte el ancho libre entre las columnas, sin bajar de ANCHO_CELDA.
    val libre = maxWidth - ANCHO_NUMERO - separacion * (n + 2)
    // If the free width is too small or negative, every column keeps ANCHO_CELDA and the row
    // scrolls horizontally instead.
    val anchoCelda = maxOf(ANCHO_CELDA, libre / n)
    val altoDisponible = maxHeight
    // Viewport of the scrolling area: the width minus the number column, both paddings and the gap
    // after the numbers.
    val anchoVisible = maxWidth - ANCHO_NUMERO - separacion * 3
    // One scroll state is shared by the header, the fixed rows and every lazy row, so all of them
    // move together.
    val horizontal = rememberScrollState()
    val lista = rememberLazyListState()
    // Anchos ajustados por el usuario; se reinician al cambiar de libro u hoja.
    val libro = state.libro
    val hoja = state.hoja
    val anchos = remember(libro, hoja) { mutableStateMapOf<Int, Dp>() }
    val densidad = LocalDensity.current
    // Rows up to and including the header row stay pinned outside the LazyColumn. Only later rows
    // scroll vertically.
    val fijas = filas.filter { it <= state.filaEncabezados }
    val moviles = filas.filter { it > state.filaEncabezados }

    // Lleva a la vista la celda seleccionada cuando queda fuera de pantalla.
    LaunchedEffect(actual) {
        val (fila, columna) = actual ?: return@LaunchedEffect
        // Searched in moviles, so selecting a pinned row gives -1 and skips the vertical scroll.
        // The index matches the LazyColumn item, since moviles are its first items.
        val indice = moviles.indexOf(fila)
        if (indice >= 0) lista.animateScrollToItem(indice)
        val posicion = columnas.indexOf(columna)
        if (posicion >= 0) {
            // Each earlier column adds its width plus one gap, as spacedBy lays them out. With
            // widths 100.dp and 80.dp and 4.dp spacing, the third column starts at 188.dp.
            val inicio = columnas.take(posicion)
                .fold(0.dp) { acc, col -> acc + anchoDe(anchos, anchoCelda, col) + separacion }
            val fin = inicio + anchoDe(anchos, anchoCelda, columna)
            with(densidad) {
                val visible = anchoVisible.roundToPx()
                // Scrolls only as far as needed: to the left edge when the column is cut on the
                // left, otherwise so its right edge meets the viewport's right edge.
                when {
                    inicio.roundToPx() < horizontal.value ->
                        horizontal.animateScrollTo(inicio.roundToPx())
                    fin.roundToPx() > horizontal.value + visible ->
                        horizontal.animateScrollTo(fin.roundToPx() - visible)
                }
            }
        }
    }
    Column(
        modifier = Modifier.padding(separacion),
        verticalArrangement = Arrangement.spacedBy(separacion),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(separacion),
            verticalAlignment = Alignment.Top,
        ) {
            EsquinaHoja(Modifier.width(ANCHO_NUMERO))
            Row(
                modifier = Modifier.horizontalScroll(horizontal),
                horizontalArrangement = Arrangement.spacedBy(separacion),
                verticalAlignment = Alignment.Top,
            ) {
                columnas.forEach { c ->
                    // Encabezado de la columna y, sobre su borde derecho, un asa
                    // que se arrastra para cambiar su ancho.
                    Box(
                        modifier = Modifier
                            .width(anchoDe(anchos, anchoCelda, c))
                            .height(24.dp),
                    ) {
                        // Column -1 is headed "ƒx" and is always shown as marked.
                        EncabezadoHoja(
                            texto = if (c == -1) "ƒx" else letraColumna(c),
                            marcado = c in campoDe || c == -1,
                            barraAbajo = true,
                            modifier = Modifier.fillMaxSize(),
                        )
                        // An 8.dp handle on the header's right edge. A double tap drops the custom
                        // width, so the column goes back to anchoCelda.
                        Box(
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .width(8.dp)
                                .fillMaxHeight()
                                .pointerHoverIcon(cursorAnchoColumna)
                                .pointerInput(c) {
                                    detectTapGestures(onDoubleTap = { anchos.remove(c) })
                                }
                                .draggable(
                                    state = rememberDraggableState { delta ->
                                        anchos[c] = anchoDe(anchos, anchoCelda, c) +
                                            with(densidad) { delta.toDp() }
                                    },
                                    orientation = Orientation.Horizontal,
                                ),
                        )
                    }
                }
            }
        }

        // Alto ya ocupado: cabecera más cada fila con su separación.
        val usado = separacion * 2 + 24.dp + separacion +
            filas.fold(0.dp) { acc, r -> acc + altoDe(state, marcarCampos, r) + separacion }
        // Filas de relleno que caben en el alto restante; con alto infinito, ninguna.
        val relleno = if (altoDisponible == Dp.Infinity) {
            0
        } else {
            ((altoDisponible - usado) / (30.dp + separacion)).toInt().coerceAtLeast(0)
        }
        if (fijas.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(separacion),
                verticalAlignment = Alignment.Top,
            ) {
                // The row numbers sit outside the horizontal scroll, so they stay visible.
                Column(verticalArrangement = Arrangement.spacedBy(separacion)) {
                    fijas.forEach { r -> NumeroFila(r, r == state.filaEncabezados, marcarCampos) }
                }
                Column(
                    modifier = Modifier.horizontalScroll(horizontal),
                    verticalArrangement = Arrangement.spacedBy(separacion),
                ) {
                    fijas.forEach { r ->
                        FilaCeldas(
                            state, separacion, columnas, campoDe, coincidencias, cs, actual,
                            marcarCampos, anchos, anchoCelda, ty, r,
                        )
                    }
                }
            }
        }
        if (moviles.isNotEmpty() || relleno > 0) {
            LazyColumn(
                // Ocupa el alto restante sin obligarse a llenarlo.
                modifier = Modifier.weight(1f, fill = false),
                state = lista,
                verticalArrangement = Arrangement.spacedBy(separacion),
            ) {
                items(moviles) { r ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(separacion),
                        verticalAlignment = Alignment.Top,
                    ) {
                        NumeroFila(r, r == state.filaEncabezados, marcarCampos)
                        Row(modifier = Modifier.horizontalScroll(horizontal)) {
                            FilaCeldas(
                                state, separacion, columnas, campoDe, coincidencias, cs, actual,
                                marcarCampos, anchos, anchoCelda, ty, r,
                            )
                        }
                    }
                }
                // Filler rows are 30.dp high. With 400.dp available, 250.dp used and 4.dp spacing,
                // (400 - 250) / 34 gives 4 filler rows.
                items(relleno) {
                    Spacer(Modifier.height(30.dp))
                }
            }
        }
    }
}
