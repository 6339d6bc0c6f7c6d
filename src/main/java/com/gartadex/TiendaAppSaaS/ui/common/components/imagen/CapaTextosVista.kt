/*
 * Draws every text layer on one canvas, outlining the selected one, and when interactivo is true
 * attaches three input paths: a trackpad pinch listener set up in a disposable effect, a
 * per-gesture handler given the select, transform and open callbacks, and a scale handler for
 * wheel or pinch. All three read layers, selection and callbacks through updated-state holders, so
 * their long-lived listeners and coroutines see current values between recompositions.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

import com.gartadex.TiendaAppSaaS.core.imagen.CapaTexto
import com.gartadex.TiendaAppSaaS.core.imagen.TransformCapa

/**
 * Capas de texto sobre el encuadre: las dibuja, marca la seleccionada y, si es [interactivo],
 * permite tocarlas, moverlas, escalarlas (rueda o pellizco) y abrirlas.
 */
@Composable
internal fun CapaTextosVista(
    textos: List<CapaTexto>,
    seleccionado: Long?,
    interactivo: Boolean,
    onSeleccionar: (Long?) -> Unit,
    onTransformar: (Long, TransformCapa) -> Unit,
    onAbrir: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // These holders matter because the pointer blocks below restart only when interactivo changes;
    // reading plain parameters there would freeze the first list and callbacks.
    val actuales = rememberUpdatedState(textos)
    val seleccion = rememberUpdatedState(seleccionado)
    val alSeleccionar = rememberUpdatedState(onSeleccionar)
    val alTransformar = rememberUpdatedState(onTransformar)
    val alAbrir = rememberUpdatedState(onAbrir)
    // Keyed on interactivo, so the listener is torn down and set up again whenever interactivity
    // toggles.
    DisposableEffect(interactivo) { escucharPellizcoTrackpad(interactivo, actuales, seleccion, alTransformar) }
    Canvas(
        modifier
            .pointerInput(interactivo) {
                // When not interactive the block ends at once and the canvas only draws.
                if (!interactivo) return@pointerInput
                val gestos = CapaTextosVistaGestosSuspend(actuales, seleccion, alSeleccionar, alTransformar, alAbrir)
                awaitEachGesture { with(gestos) { invoke() } }
            }
            .pointerInput(interactivo) {
                if (!interactivo) return@pointerInput
                awaitPointerEventScope { gestoEscalaCapaTexto(actuales, seleccion, alTransformar) }
            },
    ) { dibujarCapasTexto(textos, seleccionado) }
}
