package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerInputScope

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

/**
 * Pointer‑input del mosaico: arrastre libre que desplaza el encuadre según el movimiento, relativo al
 * tamaño del área y al factor de la foto.
 */
internal suspend fun PointerInputScope.arrastreMarco(
    factorFoto: Float,
    img: ImageBitmap,
    proporcion: Float,
    alCambiar: State<(Encuadre, Boolean) -> Unit>,
    actual: State<Encuadre>,
) {
    // Pixels become fractions of the area scaled by factorFoto: 50 px on a 500 px width with
    // factor 2 gives dx 0.05. Drag updates pass true, double-tap passes false.
    detectDragGestures(
        onDrag = { change, dragAmount ->
            change.consume()
            alCambiar.value(
                actual.value.movido(
                    dx = dragAmount.x / (size.width.toFloat() * factorFoto),
                    dy = dragAmount.y / (size.height.toFloat() * factorFoto),
                    ancho = img.width,
                    alto = img.height,
                    proporcion = proporcion,
                ),
                true,
            )
        },
    )
}
