package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRedContainer
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.FilaRevisada
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Contenido de una celda de la tabla de revisión: un campo de texto mientras se edita,
 * o el valor de la fila en modo lectura.
 */
@Composable
private fun CeldaRevisionContenido(
    cs: ColorScheme,
    fila: FilaRevisada,
    campo: CampoImportacion,
    ancho: Dp,
    malo: Boolean,
    elegida: Boolean,
    editando: Boolean,
    borrador: TextFieldValue,
    onClic: () -> Unit,
    onBorrador: (TextFieldValue) -> Unit,
    onTecla: (KeyEvent) -> Boolean,
    alinear: TextAlign,
    ty: Typography,
) {
    Box(
        modifier = Modifier
            .width(ancho)
            .heightIn(min = ALTO_FILA_REVISION)
            .fillMaxHeight()
            .background(if (malo && !editando) cs.dangerRedContainer else cs.surface)
            .then(if (elegida) Modifier.border(2.dp, cs.primary) else Modifier)
            .pointerInput(fila.fila, campo) { detectTapGestures(onTap = { onClic() }) }
            .padding(horizontal = Dimens.spaceMedium),
        contentAlignment = Alignment.CenterStart,
    ) {
        if (editando) {
            // Al entrar en edición se pide el foco para esta celda.
            val enfoque = remember { FocusRequester() }
            BasicTextField(
                value = borrador,
                onValueChange = onBorrador,
                singleLine = true,
                textStyle = ty.bodySmall.copy(color = cs.onSurface, textAlign = alinear),
                cursorBrush = SolidColor(cs.primary),
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(enfoque)
                    .onPreviewKeyEvent { onTecla(it) },
            )
            // This effect starts each time the cell enters edit mode and is cancelled when it
            // leaves. It runs after composition is applied, when the focusRequester modifier is
            // already attached.
            LaunchedEffect(Unit) { enfoque.requestFocus() }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                if (campo in fila.calculados) {
                    // Marca los campos calculados de la fila.
                    AppText("ƒx", color = cs.primary, fontWeight = FontWeight.SemiBold,
                        style = ty.labelSmall)
                }
                AppText(
                    text = fila.valor(campo),
                    color = if (malo) cs.dangerRed else cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                    textAlign = alinear,
                    style = ty.bodySmall,
                )
            }
        }
    }
}
