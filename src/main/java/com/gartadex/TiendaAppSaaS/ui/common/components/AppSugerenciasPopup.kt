/*
 * Shows a suggestion list in its own popup window, anchored to a field, plus a short message for
 * an empty result. A remembered PopupPositionProvider works out the popup's pixel offset from the
 * anchor bounds, the window size and the measured content height. It places the popup below the
 * anchor with a 4 dp gap when it fits, and above it otherwise. The caller's content is stacked in
 * a Column inside a bordered AppSurface of the given width.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/**
 * Lista de sugerencias anclada al campo, en un Popup propio: debajo del campo si cabe en la
 * ventana, encima si no.
 */
@Composable
fun AppSugerenciasPopup(
    ancho: Dp,
    onDismissRequest: (() -> Unit)? = {},
    content: @Composable ColumnScope.() -> Unit
) {
    val density = LocalDensity.current
    // The gap is converted to whole pixels because calculatePosition works in IntOffset pixels, so
    // a density change yields a new value.
    val separacion = with(density) { 4.dp.roundToPx() }
    // El proveedor se reconstruye cuando cambia la separación.
    val proveedor = remember(separacion) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize
            ): IntOffset {
                val debajo = anchorBounds.bottom + separacion
                val alto = popupContentSize.height
                // Example with a 10 px gap and 300 px of content: anchor bottom 500 in a 900 px
                // window gives 810 ≤ 900, so y = 510. In a 700 px window it goes above at top −
                // 310, clamped to 0.
                val y = if (debajo + alto <= windowSize.height) {
                    debajo
                } else {
                    (anchorBounds.top - alto - separacion).coerceAtLeast(0)
                }
                // The popup's left edge lines up with the anchor's left edge; layoutDirection is
                // not used.
                return IntOffset(anchorBounds.left, y)
            }
        }
    }
    // focusable = false keeps focus on the underlying window, so the anchored field can go on
    // receiving typing while suggestions are shown.
    Popup(
        popupPositionProvider = proveedor,
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(
            focusable = false
        )
    ) {
        AppSurface(
            modifier = Modifier.width(ancho),
            shape = AppTheme.shapes.large,
            border = BorderStroke(Dimens.borderWidth, appDividerColor),
            tonalElevation = 6.dp,
            content = { Column { content() } }
        )
    }
}

/** Mensaje del popup de sugerencias cuando la búsqueda no trae resultados. */
@Composable
fun AppSugerenciasVacio(mensaje: String) {
    AppText(
        mensaje,
        style = AppTheme.typography.bodySmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = 14.dp),
    )
}
