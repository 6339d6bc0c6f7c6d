package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppColorPickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.colorDesdeHex

@Composable
private fun OpcionesSection(
    ayuda: String,
    opciones: List<OpcionChipUi>,
    input: String,
    onInputChange: (String) -> Unit,
    onAgregar: () -> Unit,
    onQuitar: (OpcionChipUi) -> Unit,
    onMover: (Int, Int) -> Unit,
    onRenombrar: (OpcionChipUi, String) -> Unit,
    onColorChange: ((OpcionChipUi, String) -> Unit)? = null,
    enabled: Boolean = true,
    ocupado: Boolean = false,
) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography

    // Qué opción se está renombrando / recoloreando (diálogo).
    var editando by remember { mutableStateOf<OpcionChipUi?>(null) }
    var editandoColor by remember { mutableStateOf<OpcionChipUi?>(null) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // Encabezado de la sección con indicador de ocupado.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            Column(Modifier.weight(1f)) {
                AppText("Opciones", style = typography.labelLarge, color = colors.onSurface)
                AppText(ayuda, style = typography.bodySmall, color = colors.onSurfaceVariant)
            }
            // A small spinner shows while ocupado is true. The inputs still follow enabled alone.
            if (ocupado) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = Dimens.progressStroke,
                )
            }
        }

        // Fila con input de nueva opción + botón agregar (Enter = agregar).
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppTextField(
                value = input,
                onValueChange = onInputChange,
                modifier = Modifier
                    .weight(1f)
                    .onPreviewKeyEvent {
                        // Enter is caught in the preview pass, before the field handles it, and is
                        // consumed only when it adds an option. With blank input or the field
                        // disabled it returns false, so the key passes through as usual.
                        if (
                            it.type == KeyEventType.KeyDown &&
                            (it.key == Key.Enter || it.key == Key.NumPadEnter) &&
                            input.isNotBlank() && enabled
                        ) {
                            onAgregar()
                            true
                        } else {
                            false
                        }
                    },
                placeholder = "Agregar opción (S, M, L)",
                leadingIcon = {
                    AppIcon(Icons.Rounded.Add, null, tint = colors.onSurfaceVariant)
                },
                enabled = enabled,
                keyboardActions = KeyboardActions(onDone = { onAgregar() }),
            )
            AppTooltip("Agregar opción (Enter)") {
                // Enabled under the same rule as Enter: the field is enabled and the input is not
                // blank.
                AppIconButton(onClick = onAgregar, enabled = enabled && input.isNotBlank()) {
                    AppIcon(Icons.Rounded.Add, "Agregar opción")
                }
            }
        }

        // Lista de opciones con reordenar (subir/bajar) y quitar.
        if (opciones.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.medium)
                    .background(colors.surfaceVariant.copy(alpha = 0.4f)),
            ) {
                opciones.forEachIndexed { index, opcion ->
                    OpcionRow(
                        ui = opcion,
                        hasColor = onColorChange != null,
                        first = index == 0,
                        last = index == opciones.lastIndex,
                        enabled = enabled,
                        onSubir = { onMover(index, index - 1) },
                        onBajar = { onMover(index, index + 1) },
                        onQuitar = { onQuitar(opcion) },
                        onEditar = { if (enabled) editando = opcion },
                        onEditarColor = { if (enabled) editandoColor = opcion },
                    )
                    // Dividers go only between rows. Three options get two dividers.
                    if (index < opciones.lastIndex) AppDivider()
                }
            }
            AppText(
                "Haz clic en una opción para renombrarla.",
                style = typography.bodySmall,
                color = colors.onSurfaceVariant.copy(alpha = 0.7f),
            )
        }
    }

    // Diálogo de renombrado.
    editando?.let { opcion ->
        RenombrarOpcionDialog(
            valor = opcion.valor,
            onRenombrar = { nuevo ->
                onRenombrar(opcion, nuevo)
                editando = null
            },
            onCerrar = { editando = null },
        )
    }

    // Diálogo de color.
    if (onColorChange != null) {
        // The colour dialog shows only when a colour callback is supplied, even if editandoColor
        // was set.
        editandoColor?.let { opcion ->
            val inicial = opcion.colorRgba.colorDesdeHex()
                ?: Color(0xFF3399FF)
            AppColorPickerDialog(
                initialColor = inicial,
                onDismiss = { editandoColor = null },
                onConfirm = { _, hex ->
                    onColorChange(opcion, hex + "FF")
                    editandoColor = null
                },
            )
        }
    }
}
