package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType

import com.gartadex.TiendaAppSaaS.core.imagen.CapaTexto
import com.gartadex.TiendaAppSaaS.core.imagen.TransformCapa

import kotlin.math.exp

/**
 * Gesto de rueda para la capa de texto seleccionada.
 *
 * Se reconoce por tipo de evento [PointerEventType.Scroll] y se mapea a escala.
 *
 * Mapeo:
 * - `scrollDelta.y` negativo => acercar (escala +).
 * - `scrollDelta.y` positivo => alejar (escala -).
 * - Deltas fraccionales se convierten con curva exponencial suave.
 * - Deltas enteros conservan paso fijo por muesca.
 *
 * Se consume el evento al aplicar la escala.
 */
internal suspend fun AwaitPointerEventScope.gestoEscalaCapaTexto(
    actuales: State<List<CapaTexto>>,
    seleccion: State<Long?>,
    alTransformar: State<(Long, TransformCapa) -> Unit>,
) {
    // Never returns on its own; it keeps reading events until the pointer-input coroutine is
    // cancelled.
    while (true) {
        val eventoActual = awaitPointerEvent()
        if (eventoActual.type != PointerEventType.Scroll) continue

        val cambio = eventoActual.changes.firstOrNull() ?: continue
        val id = seleccion.value
        // With no selection, or a selected id not in the list, the scroll is skipped unconsumed,
        // so other handlers still receive it.
        val capa = actuales.value.firstOrNull { it.id == id } ?: continue

        val deltaY = cambio.scrollDelta.y
        if (deltaY == 0f) continue

        // A fraction 0.5 gives exp(-0.04) ≈ 0.961 and -0.5 gives ≈ 1.041, while an integer delta
        // of 3 still applies one single 1.10 step.
        val factor = when {
            // Deltas fraccionales: curva exponencial.
            (deltaY % 1f) != 0f -> exp(-deltaY * 0.08f).toFloat()
            // Deltas enteros: paso fijo por muesca.
            deltaY < 0f -> 1.10f
            else -> 1f / 1.10f
        }

        alTransformar.value(
            capa.id,
            capa.transform.copy(escala = capa.transform.escala * factor),
        )

        cambio.consume()
    }
}
