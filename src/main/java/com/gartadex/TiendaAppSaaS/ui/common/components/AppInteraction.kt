package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/**
 * Cambio visual sutil al hover / foco:
 * - hover  -> velo de fondo + cursor mano (via `desktopPointer`).
 * - foco (teclado) -> borde de foco (accesibilidad).
 */
fun Modifier.appHover(
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    /** Forma del borde de foco; si es null usa `MaterialTheme.shapes.small`. */
    shape: Shape? = null,
    interaction: MutableInteractionSource? = null,
    source: MutableInteractionSource? = null,
): Modifier = composed {
    // Remembered so the fallback source survives recomposition. A caller's source lets hover state
    // be shared with other modifiers that use it.
    val source = interactionSource ?: interaction ?: source ?: remember { MutableInteractionSource() }
    val isHovered by source.collectIsHoveredAsState()
    // Nothing here emits focus interactions. The border appears only when another modifier on the
    // same source, such as clickable or focusable, reports focus.
    val isFocused by source.collectIsFocusedAsState()

    this
        .hoverable(source, enabled)
        .desktopPointer(enabled)
        // Velo de fondo al hacer hover.
        .background(
            if (isHovered && enabled) {
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f)
            } else {
                Color.Transparent
            },
        )
        // Borde de foco (teclado) para accesibilidad / escritorio.
        .then(
            if (isFocused && enabled) {
                // Disabled elements never get the border, even while focused.
                Modifier.border(
                    Dimens.focusBorderWidth,
                    MaterialTheme.colorScheme.primary,
                    shape ?: MaterialTheme.shapes.small,
                )
            } else {
                Modifier
            },
        )
}
