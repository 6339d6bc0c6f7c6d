package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

/** Paleta de tintes de fondo. */
private val COLORES_FONDO = listOf(
    0xFFFFFFFF.toInt(), // blanco
    0xFFF5F5F5.toInt(), // gris muy claro
    0xFFBDBDBD.toInt(), // gris medio
    0xFF616161.toInt(), // gris oscuro
    0xFF212121.toInt(), // negro suave
    0xFFFFE0B2.toInt(), // crema neutro
    0xFFC8E6C9.toInt(), // verde muy apagado
    0xFFBBDEFB.toInt(), // celeste muy apagado
)

/**
 * Cuadrícula (FlowRow) con las opciones de color: transparente (si aplica), la paleta de
 * neutros, "elegir otro" y, opcionalmente, el cuentagotas. Envía la selección por
 * [onColor]; el cuentagotas se notifica por [onCuentagotas].
 */
@Composable
private fun FlowRowScope.SelectorColoresContent(
    conTransparente: Boolean,
    actual: Int?,
    habilitado: Boolean,
    onColor: (Int?) -> Unit,
    personalizado: Int?,
    onCuentagotas: (() -> Unit)?,
    selectorDelegate: MutableState<Boolean>,
    colorScheme: ColorScheme
) {
    if (conTransparente) {
        // Transparency is passed on as null, so this option is marked whenever actual is null,
        // even if a custom color is also set.
        OpcionColor(actual == null, habilitado, "Transparente", { onColor(null) }) {
            Icon(
                AppIcons.transparent,
                contentDescription = null,
                modifier = Modifier.matchParentSize().padding(8.dp),
                tint = Color.Gray
            )
        }
    }
    for (color in COLORES_FONDO) {
        // A swatch is marked only when actual matches its ARGB value exactly, so a custom color
        // outside the palette marks none of them.
        OpcionColor(actual != null && actual == color, habilitado, null, { onColor(color) }) {
            Box(modifier = Modifier.matchParentSize().clip(CircleShape).background(Color(color)))
        }
    }
    // Marked whenever personalizado is set, whatever actual holds. Clicking it never calls
    // onColor; it only raises selectorDelegate so the caller can open a picker.
    OpcionColor(
        seleccionado = personalizado != null,
        habilitado = habilitado,
        ayuda = "Elegir otro color",
        onClick = { selectorDelegate.value = true }
    ) {
        // Once a custom color exists, it replaces the palette icon as this option's swatch.
        if (personalizado != null) {
            Box(modifier = Modifier.matchParentSize().clip(CircleShape).background(Color(personalizado)))
        } else {
            AppIcon(
                vector = AppIcons.palette,
                contentDescription = "Elegir otro color",
                modifier = Modifier.align(Alignment.Center),
                tint = colorScheme.onSurfaceVariant
            )
        }
    }
    // Shown only when a callback is supplied, and never marked as selected.
    if (onCuentagotas != null) {
        OpcionColor(
            seleccionado = false,
            habilitado = habilitado,
            ayuda = "Tomar un color de la foto",
            onClick = onCuentagotas
        ) {
            AppIcon(
                vector = AppIcons.colorize,
                contentDescription = "Cuentagotas",
                modifier = Modifier.align(Alignment.Center),
                tint = colorScheme.onSurfaceVariant
            )
        }
    }
}
