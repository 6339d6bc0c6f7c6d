/*
 * Builds brand icons as ImageVectors on a 24×24 viewport, so every path coordinate is in viewport
 * units and scales with the icon size. Each icon is a lazy top-level value, built once on first
 * access and then reused. Black is only the base paint that the icon tint replaces.
 */
package com.gartadex.TiendaAppSaaS.core.designsystem.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

// Marcas que Material no trae: WhatsApp, Telegram y el logo de MiTienda, en 24×24 y en un solo
// color para que el tinte del ícono las pinte como al resto.

private fun marca(nombre: String, bloque: ImageVector.Builder.() -> Unit): ImageVector =
    ImageVector.Builder(nombre, 24.dp, 24.dp, 24f, 24f).apply(bloque).build()

/** Globo de diálogo redondo con un auricular dentro. */
val WhatsApp: ImageVector by lazy {
    // WhatsApp is two paths: an outlined bubble with round 1.8-unit strokes, and a filled handset
    // drawn on top.
    marca("WhatsApp") {
        path(
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.8f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round
        ) {
            // Starts at the tail tip in the lower left and climbs to where the bubble begins.
            moveTo(3.6f, 20.4f)
            lineTo(4.8f, 16.2f)
            // The large-arc and sweep flags take the long way around, so the 8.6-radius arc draws
            // almost the whole circle. It ends at (7.9, 19.3), and close() returns to the tail tip
            // to finish the tail's second side.
            arcTo(8.6f, 8.6f, 0f, true, true, 7.9f, 19.3f)
            close()
        }
        // The handset is filled, not stroked, and sits inside the bubble outline without touching
        // it.
        path(fill = SolidColor(Color.Black)) {
            moveTo(9.1f, 7.4f)
            curveTo(9.5f, 7.4f, 9.8f, 7.5f, 10f, 8f)
            lineTo(10.6f, 9.5f)
            curveTo(10.7f, 9.8f, 10.6f, 10.1f, 10.4f, 10.3f)
            lineTo(9.9f, 10.9f)
            curveTo(10.6f, 12.3f, 11.7f, 13.4f, 13.1f, 14.1f)
            lineTo(13.7f, 13.6f)
            curveTo(13.9f, 13.4f, 14.2f, 13.3f, 14.5f, 13.4f)
            lineTo(16f, 14f)
            curveTo(16.5f, 14.2f, 16.6f, 14.5f, 16.6f, 14.9f)
            curveTo(16.5f, 16f, 15.6f, 16.7f, 14.5f, 16.6f)
            curveTo(11f, 16.2f, 7.8f, 13f, 7.4f, 9.5f)
            curveTo(7.3f, 8.4f, 8f, 7.5f, 9.1f, 7.4f)
            close()
        }
    }
}

/** Avión de papel. */
val Telegram: ImageVector by lazy {
    marca("Telegram") {
        // Telegram is one closed contour, so NonZero filling paints all of it.
        path(fill = SolidColor(Color.Black), pathFillType = PathFillType.NonZero) {
            moveTo(2.6f, 11.3f)
            lineTo(20.4f, 4.2f)
            curveTo(21.2f, 3.9f, 21.9f, 4.4f, 21.6f, 5.5f)
            lineTo(18.6f, 19.4f)
            curveTo(18.4f, 20.3f, 17.8f, 20.5f, 17f, 20.1f)
            lineTo(12.5f, 16.8f)
            lineTo(10.3f, 18.9f)
            curveTo(10.1f, 19.1f, 9.9f, 19.3f, 9.5f, 19.3f)
            lineTo(9.8f, 14.7f)
            lineTo(18.1f, 7.2f)
            curveTo(18.5f, 6.9f, 18f, 6.7f, 17.5f, 7f)
            lineTo(7.3f, 13.4f)
            lineTo(2.9f, 12f)
            curveTo(2f, 11.8f, 2f, 11.5f, 2.6f, 11.3f)
            close()
        }
    }
}

/** Logo de MiTienda: fachada con toldo de gajos y puerta. */
val MiTiendaLogo: ImageVector by lazy {
    marca("MiTiendaLogo") {
        // EvenOdd is needed for the door. Facade and door are both drawn clockwise, so NonZero
        // would fill the door solid. Under EvenOdd the overlap counts twice and stays empty.
        path(fill = SolidColor(Color.Black), pathFillType = PathFillType.EvenOdd) {
            // Toldo: franja superior con cuatro gajos redondeados abajo.
            moveTo(4.2f, 3.5f)
            lineTo(19.8f, 3.5f)
            lineTo(21.5f, 8.6f)
            // The four arcs run right to left: 21.5→16.8→12→7.2→2.5. Each chord is about one
            // diameter (4.7 or 4.8 for radius 2.4), so each gajo is close to a half circle. With
            // the sweep flag set, the arcs bulge downward.
            arcTo(2.4f, 2.4f, 0f, false, true, 16.8f, 8.6f)
            arcTo(2.4f, 2.4f, 0f, false, true, 12f, 8.6f)
            arcTo(2.4f, 2.4f, 0f, false, true, 7.2f, 8.6f)
            arcTo(2.4f, 2.4f, 0f, false, true, 2.5f, 8.6f)
            close()
            // Fachada con la puerta recortada.
            moveTo(4f, 12.4f)
            lineTo(20f, 12.4f)
            lineTo(20f, 20.5f)
            lineTo(4f, 20.5f)
            close()
            // The door shares the facade's bottom edge (y = 20.5), so the cut opens at the bottom
            // of the icon.
            moveTo(10f, 14.6f)
            lineTo(14f, 14.6f)
            lineTo(14f, 20.5f)
            lineTo(10f, 20.5f)
            close()
        }
    }
}
