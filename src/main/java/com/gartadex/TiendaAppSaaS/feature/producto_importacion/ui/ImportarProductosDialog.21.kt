package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.archivos.cursorAnchoColumna
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.FilaRevisada
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
private fun LetraConAncho(
    texto: String,
    marcado: Boolean,
    ancho: Dp,
    onAncho: (Dp) -> Unit,
    onRestablecer: () -> Unit
) {
    val densidad = LocalDensity.current
    // The drag callback reads the current width through this updated state instead of a captured
    // value, so successive deltas add onto the latest width.
    val actual by rememberUpdatedState(ancho)
    Box(Modifier.width(ancho).height(24.dp)) {
        // The header fills the whole box; the 8 dp handle below sits on top of its right edge.
        EncabezadoHoja(texto, marcado, barraAbajo = true, modifier = Modifier.fillMaxSize())
        // Asa del borde derecho: arrastrar cambia el ancho, doble toque lo restablece.
        Box(
            Modifier
                .align(Alignment.CenterEnd)
                .width(8.dp)
                .fillMaxHeight()
                .pointerHoverIcon(cursorAnchoColumna)
                .pointerInput(Unit) { detectTapGestures(onDoubleTap = { onRestablecer() }) }
                .draggable(
                    state = rememberDraggableState { delta ->
                        onAncho(actual + with(densidad) { delta.toDp() })
                    },
                    orientation = Orientation.Horizontal
                )
        )
    }
}

@Composable
private fun CeldaRevision(
    fila: FilaRevisada,
    campo: CampoImportacion,
    ancho: Dp,
    elegida: Boolean,
    editando: Boolean,
    borrador: TextFieldValue,
    onBorrador: (TextFieldValue) -> Unit,
    onClic: () -> Unit,
    onTecla: (KeyEvent) -> Boolean
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val malo = campo in fila.malos
    // Numeric fields align to the end both when shown and when edited.
    val alinear = if (campo.numerico) TextAlign.End else TextAlign.Start
    // Held as a lambda so the same cell can be shown with or without the tooltip wrapper.
    val contenido: @Composable () -> Unit = {
        Box(
            Modifier
                .width(ancho)
                .height(24.dp)
                .background(
                    when {
                        // Error colouring is dropped while editing, so a cell being edited uses
                        // the selection colour.
                        malo && !editando -> cs.errorContainer
                        elegida -> cs.primaryContainer
                        else -> Color.Transparent
                    }
                )
                .border(if (elegida) 1.dp else 0.dp, if (elegida) cs.primary else Color.Transparent)
                .clickable(onClick = onClic)
                .onKeyEvent(onTecla)
                .padding(horizontal = 4.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            if (editando) {
                BasicTextField(
                    value = borrador,
                    onValueChange = onBorrador,
                    singleLine = true,
                    textStyle = ty.bodySmall.copy(color = cs.onSurface, textAlign = alinear),
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                Text(
                    text = fila.valores[campo].orEmpty(),
                    style = ty.bodySmall,
                    color = if (malo) cs.error else cs.onSurface,
                    textAlign = alinear,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
    // Las celdas con error muestran sus mensajes en un tooltip mientras no se editan.
    if (malo && !editando) {
        // The tooltip lists every error of the row, not just this field's: ["a", "b"] becomes "a.
        // b".
        AppTooltip(fila.errores.joinToString(". ")) { contenido() }
    } else {
        contenido()
    }
}
