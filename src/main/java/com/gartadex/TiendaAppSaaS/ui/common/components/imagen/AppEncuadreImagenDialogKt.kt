package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

// This file holds part of the image-crop dialog's top-level code. This piece computes
// a new crop rectangle when the user drags either the whole area or one of its corners,
// keeping it inside the given limits and, when a ratio is set, at that aspect ratio.
private fun arrastrar(
    rect: Rect,
    modo: ModoArrastre,
    delta: Offset,
    ratio: Float?,
    minLado: Float,
    limites: Size,
): Rect {
    if (modo == ModoArrastre.MOVER) {
        val dx = delta.x.coerceIn(-rect.left, limites.width - rect.right)
        val dy = delta.y.coerceIn(-rect.top, limites.height - rect.bottom)
        return rect.translate(dx, dy)
    }

    // Positive when a positive delta grows that side, so dragging an east corner right makes the
    // rectangle wider.
    val sx = if (modo == ModoArrastre.ESQUINA_NE || modo == ModoArrastre.ESQUINA_SE) 1f else -1f
    val sy = if (modo == ModoArrastre.ESQUINA_SO || modo == ModoArrastre.ESQUINA_SE) 1f else -1f

    // Esquina fija y tamaño máximo disponible según la dirección de arrastre.
    val anclaX = if (sx > 0f) rect.left else rect.right
    val anclaY = if (sy > 0f) rect.top else rect.bottom
    val maxW = if (sx > 0f) limites.width - anclaX else anclaX
    val maxH = if (sy > 0f) limites.height - anclaY else anclaY

    var w = rect.width + sx * delta.x
    var h = rect.height + sy * delta.y

    if (ratio != null) {
        // Arrastre con aspecto fijo: manda el eje en el que el usuario más se ha movido
        // y el otro se ajusta para mantener la proporción.
        if (abs(delta.x) >= abs(delta.y)) h = w / ratio else w = h * ratio
        val wMax = min(maxW, maxH * ratio)
        // Width must be at least minLado * ratio so that the height w / ratio also stays at least
        // minLado (ratio 2, minLado 50 gives 100×50). Capping at wMax keeps coerceIn from throwing
        // when there is less room than that.
        val wMin = min(max(minLado, minLado * ratio), wMax)
        w = w.coerceIn(wMin, wMax)
        h = w / ratio
    } else {
        // When less room is left than minLado, the lower bound drops to that room so the range
        // never inverts.
        w = w.coerceIn(min(minLado, maxW), maxW)
        h = h.coerceIn(min(minLado, maxH), maxH)
    }

    val left = if (sx > 0f) anclaX else anclaX - w
    val top = if (sy > 0f) anclaY else anclaY - h
    return Rect(left, top, left + w, top + h)
}
