/*
 * Holds an HSV triple and converts it to a Compose Color, clamping hue to 0–360 and saturation and
 * value to 0–1.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.ui.graphics.Color

internal data class Hsv(val h: Float, val s: Float, val v: Float) {
    fun toColor(): Color = Color.hsv(h.coerceIn(0f, 360f), s.coerceIn(0f, 1f), v.coerceIn(0f, 1f))
}
