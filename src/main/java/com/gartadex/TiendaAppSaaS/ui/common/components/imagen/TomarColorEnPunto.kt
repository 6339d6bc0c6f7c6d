package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

/**
 * Pipeta: al tocar, entrega el color de la imagen bajo el punto tocado, si lo hay.
 */
internal suspend fun PointerInputScope.tomarColorEnPunto(
    img: androidx.compose.ui.graphics.ImageBitmap,
    actual: androidx.compose.runtime.State<Encuadre>,
    alTomarColor: androidx.compose.runtime.State<(Int) -> Unit>,
) {
    // State values are read inside the tap, so the current crop and callback apply without
    // restarting the detector.
    detectTapGestures(
        onTap = { punto ->
            colorEnPunto(img, actual.value, punto, size.width.toFloat(), size.height.toFloat())?.let {
                // When colorEnPunto gives null, nothing is delivered.
                alTomarColor.value(it)
            }
        },
    )
}
