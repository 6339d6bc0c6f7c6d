package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.FilaRevisada
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox

/** Ancho de la columna con la numeración de fila. */
private val ANCHO_FILA = 46.dp

/** Ancho de la columna con la casilla de incluir. */
private val ANCHO_INCLUIR = 44.dp

/** Alto mínimo de cada fila de la hoja. */
private val ALTO_FILA_REVISION = 50.dp

/** Filas de la hoja de revisión: una cabecera fija a la izquierda (número de fila y casilla
 *  de incluir) y, a continuación, las celdas y el estado, que desplazan horizontalmente a la
 *  vez con el scroll [horizontal] compartido. */
private fun LazyListScope.filasRevision(
    filas: List<FilaRevisada>,
    separación: Dp,
    sel: Pair<Int, Int>?,
    cs: ColorScheme,
    horizontal: ScrollState,
    vm: ImportacionCatalogoViewModel,
    campos: List<CampoImportacion>,
    anchoEstado: Dp,
    anchos: SnapshotStateMap<CampoImportacion, Float>,
    libre: Float,
    sumaPesos: Float,
    editando: MutableState<Boolean>,
    borrador: MutableState<TextFieldValue>,
    foco: FocusRequester,
    ultimoClic: MutableState<Pair<Int, Int>?>,
    elegida: MutableState<Pair<Int, Int>?>
) {
    // Items are keyed by claveFila rather than by position, so state remembered inside a row
    // follows that row when the list changes.
    items(filas.size, key = { claveFila(filas, it) }) { r ->
        val f = filas[r]
        // sel holds a (row, column) pair of indexes into filas and campos. When it is null, no row
        // is marked.
        val seleccionadaFila = sel?.first == r
        // IntrinsicSize.Min gives the row the height of its tallest child, so the number, checkbox
        // and every cell using fillMaxHeight stretch to the same height.
        Row(
            Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(separación),
            verticalAlignment = Alignment.Top
        ) {
            // Número de fila, fijo al alto de fila y marcado si la fila está seleccionada.
            EncabezadoHoja(
                texto = (f.fila + 1).toString(),
                marcado = seleccionadaFila,
                barraAbajo = false,
                modifier = Modifier.width(ANCHO_FILA).heightIn(min = ALTO_FILA_REVISION).fillMaxHeight()
            )
            // Celda con la casilla de incluir, parte de la cabecera de fila.
            Box(
                modifier = Modifier.width(ANCHO_INCLUIR).heightIn(min = ALTO_FILA_REVISION).fillMaxHeight().background(cs.surface),
                contentAlignment = Alignment.Center
            ) {
                // The handler is remembered per view model and row object, so a new FilaRevisada
                // gets a lambda that captures the current row.
                AppCheckbox(f.incluir, remember(vm, f) { { nuevo: Boolean -> cambiarIncluir(vm, f, nuevo) } }, modifier = Modifier.size(18.dp))
            }

            // Cuerpo que desplaza a la vez: los valores y el estado comparten el mismo scroll,
            // de modo que el estado queda alineado con su fila.
            Row(
                modifier = Modifier.horizontalScroll(horizontal).fillMaxHeight(),
                horizontalArrangement = Arrangement.spacedBy(separación),
                verticalAlignment = Alignment.Top
            ) {
                // Excluded rows are drawn at half opacity. The status box sits inside this Row, so
                // it is dimmed as well.
                Row(
                    modifier = Modifier.fillMaxHeight().alpha(if (f.incluir) 1f else 0.5f),
                    horizontalArrangement = Arrangement.spacedBy(separación),
                    verticalAlignment = Alignment.Top
                ) {
                    // c is the column index that sel.second is compared against.
                    campos.forEachIndexed { c, campo ->
                        val seleccionada = sel == (r to c)
                        val anchoCelda = anchoDe(anchos, libre, sumaPesos, campo)
                        // A cell is in editing mode only if it is the selected one and editando is
                        // set. Every cell receives the shared borrador value.
                        CeldaRevision(
                            fila = f,
                            campo = campo,
                            ancho = anchoCelda,
                            seleccionada = seleccionada,
                            editando = seleccionada && editando.value,
                            valor = borrador.value,
                            onValorChange = remember { { v: TextFieldValue -> borrador.value = v } },
                            onClick = remember(sel, filas, campos, vm, r, c) { { alPulsarCelda(r, c, sel, foco, editando, ultimoClic, filas, campos, vm, borrador, elegida) } },
                            onFocus = remember(sel, filas, campos, vm) { alCambiarFoco(foco, sel, filas, campos, vm, editando, borrador, elegida) }
                        )
                    }
                    // Estado a la derecha, alineado con su fila.
                    Box(
                        modifier = Modifier.width(anchoEstado).heightIn(min = ALTO_FILA_REVISION).fillMaxHeight().background(cs.surface)
                            .padding(horizontal = Dimens.spaceMedium, vertical = 6.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        EstadoTexto(f, Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
}
