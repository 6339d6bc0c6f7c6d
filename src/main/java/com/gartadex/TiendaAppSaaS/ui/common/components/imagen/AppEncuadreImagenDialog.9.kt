package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppColorPickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * A null actual means "no color". Any non-null value that is not in COLORES_FONDO, such as one
 * picked in the dialog, marks the custom circle instead of a palette circle.
 */
@Composable
private fun SelectorColores(
    titulo: String,
    actual: Int?,
    habilitado: Boolean,
    /** Incluye la opción "sin color" (transparente). */
    conTransparente: Boolean,
    onColor: (Int?) -> Unit,
    /** Acción del cuentagotas; si es null no se ofrece. */
    onCuentagotas: (() -> Unit)? = null,
) {
    val cs = AppTheme.colorScheme
    var pickerAbierto by remember { mutableStateOf(false) }
    // ¿El color actual no está en la paleta fija? → queda como color "personalizado".
    val personalizado = actual?.takeIf { it !in COLORES_FONDO }

    // Paleta dentro de un FlowRow: envuelve los círculos a filas según el ancho disponible, en vez
    // de desbordar.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(
            titulo,
            style = AppTheme.typography.labelMedium,
            color = cs.onSurfaceVariant,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            if (conTransparente) {
                OpcionColor(
                    seleccionado = actual == null,
                    habilitado = habilitado,
                    ayuda = null,
                    onClick = { onColor(null) },
                ) {
                    Box(Modifier.fillMaxSize().background(cs.surfaceVariant))
                }
            }
            // The palette itself contains Color.Transparent as an ARGB int, so picking that circle
            // sends a non-null value. It stays distinct from the null "no color" option above.
            COLORES_FONDO.forEach { color ->
                OpcionColor(
                    seleccionado = actual == color,
                    habilitado = habilitado,
                    ayuda = null,
                    onClick = { onColor(color) },
                ) {
                    Box(Modifier.fillMaxSize().background(Color(color)))
                }
            }
            // Color libre: abre el selector de color.
            OpcionColor(
                seleccionado = personalizado != null,
                habilitado = habilitado,
                ayuda = null,
                onClick = { pickerAbierto = true },
            ) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(if (personalizado != null) Color(personalizado) else cs.surface),
                )
            }
            if (onCuentagotas != null) {
                // The eyedropper circle is never shown as selected and has no content of its own.
                OpcionColor(
                    seleccionado = false,
                    habilitado = habilitado,
                    ayuda = null,
                    onClick = onCuentagotas,
                ) {}
            }
        }
    }

    // The dialog sits outside the Column and is driven by local state. It closes both on dismiss
    // and after a pick, and the second onPicked value is ignored.
    if (pickerAbierto) {
        // With no custom color the picker opens on white, even if a palette color is currently
        // selected.
        AppColorPickerDialog(
            color = if (personalizado != null) Color(personalizado) else Color.White,
            onDismiss = { pickerAbierto = false },
            onPicked = { picked, _ ->
                onColor(picked.toArgb())
                pickerAbierto = false
            },
        )
    }
}

@Composable
private fun OpcionColor(
    seleccionado: Boolean,
    habilitado: Boolean,
    /** Texto de ayuda (tooltip). Sin ayuda no hay tooltip. */
    ayuda: String?,
    onClick: () -> Unit,
    contenido: @Composable BoxScope.() -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The interaction source is remembered per option, so each circle keeps its own press state
    // across recompositions.
    val interaccion = remember { MutableInteractionSource() }
    // Clipping before the border and clickable keeps the ripple and the hit area inside the
    // circle.
    val circulo: @Composable () -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(Dimens.imagenSelectorColor)
                .clip(CircleShape)
                .border(
                    width = if (seleccionado) 2.dp else 1.dp,
                    color = if (seleccionado) cs.tertiary else cs.outline,
                    shape = CircleShape,
                )
                .clickable(
                    enabled = habilitado,
                    interactionSource = interaccion,
                    indication = ripple(),
                    onClick = onClick,
                ),
            content = contenido,
        )
    }
    // The tooltip wraps the circle only when help text is given. Every call in this file passes
    // null.
    if (ayuda != null) AppTooltip(ayuda) { circulo() } else circulo()
}

/** Paleta fija de colores para el fondo de una imagen; no depende del tema. */
private val COLORES_FONDO: List<Int> = listOf(
    v200Charcoal.toArgb(),
    v200Teal.toArgb(),
    v200Gold.toArgb(),

    v200Ink.toArgb(),
    v200Graphite.toArgb(),
    v200Pencil.toArgb(),
    v200Paper.toArgb(),
    v200White.toArgb(),
    Color.Transparent.toArgb(),
)
