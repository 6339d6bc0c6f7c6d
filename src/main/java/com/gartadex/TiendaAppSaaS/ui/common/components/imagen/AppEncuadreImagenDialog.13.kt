package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppColorPickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Colores predefinidos para el texto. */
private val COLORES_TEXTO = listOf(
    0xFF15213F.toInt(), // azul profundo
    0xFF2EC4B6.toInt(), // aqua esmeralda
    0xFFD94441.toInt(), // rojo cálido
    0xFFE0A106.toInt(), // ámbar
    0xFF5B3A8E.toInt(), // púrpura
    0x00000000,         // transparente
)

/** Fila de selección de color de texto con franjas predefinidas y un picker para colores libres. */
@Composable
private fun SelectorColorTexto(color: Int, etiqueta: String, habilitado: Boolean, onColor: (Int) -> Unit) {
    val cs = AppTheme.colorScheme
    val selector = remember { mutableStateOf(false) }
    // Si el color no está entre los predefinidos, se muestra como franja propia al frente.
    val personalizado = if (color in COLORES_TEXTO) null else color
    androidx.compose.foundation.layout.Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppText(etiqueta, color = cs.onSurfaceVariant, style = AppTheme.typography.labelMedium)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            if (personalizado != null) {
                FranjaColor(
                    color = personalizado,
                    seleccionado = true,
                    habilitado = habilitado,
                    onClick = { },
                )
            }
            // Presets are matched by their full ARGB value. For example, 0x8015213F differs from
            // the deep-blue preset only in alpha, so it shows as the custom stripe and no preset
            // is marked.
            COLORES_TEXTO.forEach { c ->
                FranjaColor(
                    color = c,
                    seleccionado = c == color,
                    habilitado = habilitado,
                    onClick = { onColor(c) },
                )
            }
            // This last stripe opens the picker. Its fill follows the enabled state and is never
            // passed to onColor.
            FranjaColor(
                color = if (habilitado) cs.surface else cs.surfaceVariant,
                seleccionado = false,
                habilitado = habilitado,
                onClick = { selector.value = true },
            ) {
                AppIcon(
                    imageVector = AppIcons.Add,
                    contentDescription = "Color personalizado",
                    tint = if (habilitado) cs.onSurface else cs.onSurfaceVariant,
                    size = Dimens.iconXs,
                )
            }
        }
    }

    if (selector.value) {
        // Color(Int) reads the value as ARGB, so the transparent preset opens the picker at alpha
        // 0.
        val l = androidx.compose.ui.graphics.Color(color)
        // The picker closes only through onDismiss or after onUse has reported the chosen color.
        // The second onUse argument is ignored.
        AppColorPickerDialog(
            initialColor = l,
            onDismiss = { selector.value = false },
            onUse = { elegido, _ ->
                onColor(elegido.toArgb())
                selector.value = false
            },
        )
    }
}

/**
 * Diálogo para escribir el texto que se superpone a la imagen.
 * Los botones quedan arriba del cuerpo: el teclado no obliga a cerrarlo
 * para alcanzar "Añadir" o "Cancelar".
 */
@Composable
private fun DialogoEscribirTexto(
    dialogo: DialogoTexto,
    onCambio: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
) {
    // Remembered so that the requester attached to the field stays the same across recompositions.
    val foco = remember { FocusRequester() }
    // Keyed on Unit so focus is requested once when the dialog appears, not again on every
    // keystroke.
    LaunchedEffect(Unit) { foco.requestFocus() }

    // Dismissing from outside behaves the same as the Cancel button.
    AppDialog(
        onDismissRequest = onCancelar,
        maxHeight = 440.dp,
    ) {
        androidx.compose.foundation.layout.Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLg),
        ) {
            Row {
                AppButton(
                    text = "Cancelar",
                    type = AppButtonType.Text,
                    onClick = onCancelar,
                )
                Spacer(Modifier.width(Dimens.spaceXs))
                // A null index means new text, and a non-null index means editing existing text.
                // Whitespace-only text cannot be confirmed.
                AppButton(
                    text = if (dialogo.index == null) "Añadir" else "Aplicar",
                    onClick = onConfirmar,
                    enabled = dialogo.texto.isNotBlank(),
                )
            }

            AppTextField(
                value = dialogo.texto,
                onValueChange = onCambio,
                label = "Texto",
                modifier = Modifier.fillMaxWidth().focusRequester(foco),
            )
        }
    }
}
