package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.FilaRevisada

/**
 * Hoja de revisión: grilla de las filas de datos.
 */
@Composable
private fun HojaRevision(
    state: ImportacionCatalogoUiState,
    filas: List<FilaRevisada>,
    campos: List<CampoImportacion>,
    vm: ImportacionCatalogoViewModel,
    modifier: Modifier,
    vacio: String,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The same gap goes to the width calculation and to the drawn content, so computed widths
    // match what is laid out.
    val separacion = 1.dp

    // (fila, columna) de la celda elegida (null = ninguna).
    var elegida by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Ajusta la selección al rango actual de filas y campos (null si alguna lista está vacía).
    val sel = elegida?.let { (f, c) ->
        if (filas.isEmpty() || campos.isEmpty()) null
        else f.coerceAtMost(filas.lastIndex) to c.coerceAtMost(campos.lastIndex)
    }
    var editando by remember { mutableStateOf(false) }
    var borrador by remember { mutableStateOf(TextFieldValue("")) }
    var ultimoClic by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Remembered so the same requester instance persists across recompositions.
    val foco = remember { FocusRequester() }
    val lista = rememberLazyListState()
    val horizontal = rememberScrollState()

    BoxWithConstraints(
        modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHighest),
    ) {
        // Available width inside the clipped box. It keys the width calculation, so columns are
        // resized when the space changes.
        val anchoBody = maxWidth

        // Ancho de cada columna y ancho total de la grilla.
        val (anchos, ancho) = remember(filas, separacion, campos, anchoBody) {
            // Recomputed only when the rows, fields, gap or available width change, not on every
            // selection or edit.
            calcularAnchosHojaRevision(filas, separacion, campos, anchoBody)
        }

        // Receives both the raw `elegida` and the clamped `sel`; only `sel` is guaranteed to index
        // valid rows and fields.
        HojaRevisionContenido(
            separacion = separacion,
            campos = campos,
            sel = sel,
            lista = lista,
            horizontal = horizontal,
            foco = foco,
            filas = filas,
            vm = vm,
            editando = editando,
            elegida = elegida,
            borrador = borrador,
            cs = cs,
            state = state,
            ty = ty,
            vacio = vacio,
            ultimoClic = ultimoClic,
            anchoBody = anchoBody,
            anchos = anchos,
            ancho = ancho,
        )
    }
}
