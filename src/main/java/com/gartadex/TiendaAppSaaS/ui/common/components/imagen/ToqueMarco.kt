package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerInputScope

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

/**
 * Pointer‑input del mosaico: doble‑tap. Con zoom activo vuelve a zoom 1 sin desplazamiento; si no,
 * duplica el zoom hacia el punto tocado.
 */
internal suspend fun PointerInputScope.toqueMarco(
    factorFoto: Float,
    img: ImageBitmap,
    proporcion: Float,
    alCambiar: State<(Encuadre, Boolean) -> Unit>,
    actual: State<Encuadre>,
) {                detectTapGestures(
                onDoubleTap = {
                    val centroX = it.x / size.width.toFloat()
                    val centroY = it.y / size.height.toFloat()
                    alCambiar.value(
                        if (actual.value.zoom > 1.01f) {
                            // The 1.01 threshold tolerates float drift around zoom 1. The copy is
                            // positional, so reordering Encuadre's constructor changes what is
                            // reset. For the focal point, a tap at 0.75 with factorFoto 2 maps to
                            // 0.625.
                            actual.value.copy(1f, 0f, 0f).acotado(img.width, img.height, proporcion)
                        } else {
                            // Enfoca la foto en el punto tocado (punto focal), no la centra a la fuerza.
                            actual.value.conZoom(
                                nuevoZoom = actual.value.zoom * 2f,
                                ancho = img.width, alto = img.height, proporcion = proporcion,
                                enX = ((centroX - 0.5f) / factorFoto) + 0.5f,
                                enY = ((centroY - 0.5f) / factorFoto) + 0.5f,
                            )
                        },
                        false,
                    )
                },
            )
}
