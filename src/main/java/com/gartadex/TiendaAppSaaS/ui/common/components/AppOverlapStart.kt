package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset

/**
 * Mueve el contenido hacia el inicio siguiendo la dirección del texto.
 *
 * En LTR equivale a `-overlap dp`; en RTL se ajusta automáticamente con `placeRelative`.
 */
fun Modifier.appOverlapStart(overlap: Dp): Modifier =
    if (overlap <= 0.dp) {
        this
    } else {
        // The child is measured overlapPx wider, reports overlapPx less width and is drawn shifted
        // to the start. With max 100px and overlap 8px, a full-width child measures 108px, reports
        // 100px and is drawn from -8px. Unbounded width skips the shift.
        layout { measurable, constraints ->
            val overlapPx = if (constraints.hasBoundedWidth) overlap.roundToPx() else 0
            val placeable = measurable.measure(
                constraints.offset(horizontal = overlapPx),
            )
            layout(
                width = placeable.width - overlapPx,
                height = placeable.height,
            ) {
                placeable.placeRelative(x = -overlapPx, y = 0)
            }
        }
    }

/**
 * Deja que el contenido sobresalga `overlap` por el final siguiendo la dirección del texto.
 *
 * En RTL se refleja con `placeRelative`.
 */
fun Modifier.appOverlapEnd(overlap: Dp): Modifier =
    if (overlap <= 0.dp) {
        this
    } else {
        // Measures like appOverlapStart but places at 0, so the extra overlapPx spills past the
        // end.
        layout { measurable, constraints ->
            val overlapPx = if (constraints.hasBoundedWidth) overlap.roundToPx() else 0
            val placeable = measurable.measure(
                constraints.offset(horizontal = overlapPx),
            )
            layout(
                width = placeable.width - overlapPx,
                height = placeable.height,
            ) {
                placeable.placeRelative(x = 0, y = 0)
            }
        }
    }
