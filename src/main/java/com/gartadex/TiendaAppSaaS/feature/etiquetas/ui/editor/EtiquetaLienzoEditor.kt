/*
 * Lays the label's rendered image over a paper background, draws a dashed safe-margin rectangle
 * when the margin is positive, and places one bordered box per visible element at pixel positions
 * derived from its fractional x, y, ancho and alto. Taps and drags on a box, and drags on the two
 * resize handles of the selected box, build new element copies and pass them out through
 * onElementoCambia; the layout itself is never changed here. Long-lived pointer coroutines read
 * the latest layout and callbacks through rememberUpdatedState holders, so they need not restart
 * on every recomposition. A move drag reports every step and applies conSnap once on release.
 * Handle drags report every step with no snap.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.editor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.EtiquetaColors
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaContenido
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.ElementoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.RenderizadorEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.rememberEtiquetaImagen

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Lienzo del editor de etiquetas: muestra la imagen renderizada de la etiqueta y, encima,
 * un recuadro por cada elemento visible del layout.
 *
 * Tocar un elemento lo selecciona; arrastrarlo lo mueve. El desplazamiento se normaliza a
 * fracciones del tamaño del lienzo y se limita al margen del layout. Al soltar se aplica
 * el ajuste magnético ([conSnap]). Tocar fuera de cualquier elemento limpia la selección.
 * El elemento seleccionado muestra manijas para cambiar su ancho y su alto.
 */
@Composable
fun EtiquetaLienzoEditor(
    renderizador: RenderizadorEtiqueta,
    layout: PlantillaLayout,
    contenido: EtiquetaContenido,
    seleccionId: String?,
    onSeleccionar: (String?) -> Unit,
    onElementoCambia: (ElementoEtiqueta) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Used only to turn the pixel sizes of each element box into Dp for the size modifier.
    val density = LocalDensity.current
    // The pointerInput blocks below are keyed only on id and canvas size, so they keep running
    // across layout changes; reading these holders' value gives them the current layout and
    // callbacks instead of the ones captured when they started.
    val layoutActual = rememberUpdatedState(layout)
    val alCambiar = rememberUpdatedState(onElementoCambia)
    val alSeleccionar = rememberUpdatedState(onSeleccionar)

    // The constraints give the canvas size in pixels, which every fraction-to-pixel conversion
    // below uses.
    BoxWithConstraints(
        modifier = modifier
            .clip(AppTheme.shapes.medium)
            .background(EtiquetaColors.papel)
            // Tocar en blanco (fuera de un elemento) limpia la selección.
            .pointerInput(Unit) {
                // Each element box has its own tap detector, which handles taps on that box, so
                // this one acts as the blank-area handler.
                detectTapGestures(onTap = { alSeleccionar.value(null) })
            },
    ) {
        // All element coordinates are fractions of these sizes; for example, with w = 400 px, x =
        // 0.25 places the box 100 px from the left.
        val w = constraints.maxWidth.toFloat()
        val h = constraints.maxHeight.toFloat()

        // Fondo: imagen de la etiqueta renderizada al ancho del lienzo.
        val imagenLienzo = rememberEtiquetaImagen(renderizador, contenido, layout, constraints.maxWidth)
        // While the rendered image is not yet available, only the paper colour and the element
        // boxes are shown.
        if (imagenLienzo != null) {
            Image(
                bitmap = imagenLienzo,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
        }

        // Drawn after the image so the dashed border sits on top; with margen 0.05 on a 400 x 200
        // canvas the rectangle starts at (20, 10) and measures 360 x 180.
        Canvas(Modifier.fillMaxSize()) {
            // Borde de seguridad punteado: solo visible cuando `layout.margen > 0`.
            val m = layoutActual.value.margen
            if (m > 0f) {
                drawRect(
                    color = EtiquetaColors.margenSeguridad,
                    topLeft = Offset(m * size.width, m * size.height),
                    size = Size(size.width * (1f - 2 * m), size.height * (1f - 2 * m)),
                    style = Stroke(
                        width = 1.5.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 4f)),
                    ),
                )
            }
        }

        // Boxes are emitted in list order, so later elements are drawn above earlier ones; hidden
        // elements get no box and cannot be tapped or dragged.
        layout.elementos.forEach { e ->
            if (!e.visible) return@forEach
            // Keying by id keeps each element's remembered values and pointer coroutines attached
            // to that element if the list is reordered.
            key(e.id) {
                val seleccionado = e.id == seleccionId
                // The drag and resize handlers look up the live element by this tipo rather than
                // by id.
                val tipo = e.tipo
                // Posición del elemento en píxeles a partir de sus coordenadas fraccionales.
                val offsetElemento = remember(e, w, h) {
                    { _: Density ->
                        IntOffset((e.x * w).roundToInt(), (e.y * h).roundToInt())
                    }
                }
                // Box size is the fraction times the canvas size in pixels, converted to Dp; for
                // example ancho 0.5 on 400 px at density 2 gives 200 px, or 100 dp.
                Box(
                    modifier = Modifier
                        .offset(offsetElemento)
                        .size(
                            with(density) { (e.ancho * w).toDp() },
                            with(density) { (e.alto * h).toDp() },
                        )
                        .pointerHoverIcon(PointerIcon.Hand)
                        .border(
                            width = if (seleccionado) 2.dp else 1.dp,
                            color = if (seleccionado)
                                EtiquetaColors.seleccion
                            else
                                EtiquetaColors.seleccion.copy(alpha = 0.45f),
                            shape = AppTheme.shapes.extraSmall,
                        )
                        .pointerInput(e.id) {
                            // Keyed only on the id, so the detector survives recompositions and
                            // calls whichever selection callback is current.
                            detectTapGestures(onTap = { alSeleccionar.value(e.id) })
                        }
                        .pointerInput(e.id, w, h) {
                            // El elemento arrastrado se acumula en `arrastre`, partiendo del
                            // elemento vivo del layout al empezar el gesto.
                            var arrastre: ElementoEtiqueta? = null
                            // Restarting on w or h keeps the pixel-to-fraction division below in
                            // step with the canvas size. The element starts from layoutActual
                            // rather than e because e, captured when this block started, can be
                            // stale.
                            detectDragGestures(
                                onDragStart = {
                                    alSeleccionar.value(e.id)
                                    arrastre = layoutActual.value.elemento(tipo)
                                },
                                onDragEnd = {
                                    val actual = arrastre
                                    if (actual != null) {
                                        // El ajuste magnético se aplica solo al soltar.
                                        alCambiar.value(conSnap(actual, layoutActual.value.margen))
                                    }
                                    arrastre = null
                                },
                                onDragCancel = {
                                    arrastre = null
                                },
                                onDrag = { change, drag ->
                                    change.consume()
                                    val actual = arrastre
                                    if (actual != null) {
                                        // Each pixel delta becomes a fraction of the canvas; an 8
                                        // px drag on a 400 px wide canvas moves x by 0.02. The
                                        // result then goes through coercedEnMargen with the
                                        // current margin.
                                        val nuevo = actual.copy(
                                            x = actual.x + drag.x / w,
                                            y = actual.y + drag.y / h,
                                        ).coercedEnMargen(layoutActual.value.margen)
                                        // Keeping the limited result as the new base means the
                                        // next delta is added to the limited position, not to an
                                        // unlimited running total.
                                        arrastre = nuevo
                                        // The caller receives every intermediate position, so the
                                        // box follows the finger; snapping waits for onDragEnd.
                                        alCambiar.value(nuevo)
                                    }
                                },
                            )
                        },
                ) {
                    // Las manijas de tamaño solo aparecen en el elemento seleccionado.
                    if (seleccionado) {
                        // The lambda reads layoutActual.value each time it is called, so a handle
                        // drag starts from the element as it is at that moment.
                        val elementoVivo = remember(layoutActual, tipo) {
                            { layoutActual.value.elemento(tipo) }
                        }
                        // Read during composition; Manija restarts its pointer coroutine whenever
                        // this value changes.
                        val margenVivo = layoutActual.value.margen

                        // Right handle changes only ancho: a 20 px drag on a 400 px canvas adds
                        // 0.05.
                        val resizeRight = remember(w) {
                            { base: ElementoEtiqueta, drag: Offset ->
                                base.copy(ancho = base.ancho + drag.x / w)
                            }
                        }
                        // Goes through the state holder so the handle always calls the current
                        // onElementoCambia.
                        val alCambiarResize = remember(alCambiar) {
                            { el: ElementoEtiqueta -> alCambiar.value(el) }
                        }

                        // The 10 dp offset is half the handle's 20 dp width, so it straddles the
                        // box's right edge.
                        Manija(
                            align = Alignment.CenterEnd,
                            ancho = 20.dp,
                            alto = 28.dp,
                            offsetX = 10.dp,
                            offsetY = 0.dp,
                            barW = 6.dp,
                            barH = 18.dp,
                            margen = margenVivo,
                            vivo = elementoVivo,
                            calcular = resizeRight,
                            onCambia = alCambiarResize,
                        )

                        // Bottom handle mirrors the right one on the vertical axis, adding drag.y
                        // / h to alto.
                        val resizeBottom2 = remember(h) {
                            { base: ElementoEtiqueta, drag: Offset ->
                                base.copy(alto = base.alto + drag.y / h)
                            }
                        }
                        val alCambiarResize2 = remember(alCambiar) {
                            { el: ElementoEtiqueta -> alCambiar.value(el) }
                        }

                        // Offset 10 dp down, half its 20 dp height, so it straddles the bottom
                        // edge.
                        Manija(
                            align = Alignment.BottomCenter,
                            ancho = 28.dp,
                            alto = 20.dp,
                            offsetX = 0.dp,
                            offsetY = 10.dp,
                            barW = 18.dp,
                            barH = 6.dp,
                            margen = margenVivo,
                            vivo = elementoVivo,
                            calcular = resizeBottom2,
                            onCambia = alCambiarResize2,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Manija de redimensionamiento en el borde (derecha o abajo) del recuadro del elemento
 * seleccionado. Cada delta del arrastre se aplica con [calcular] sobre el elemento
 * acumulado, se limita al margen y se notifica con [onCambia].
 */
@Composable
private fun BoxScope.Manija(
    align: Alignment,
    ancho: Dp,
    alto: Dp,
    offsetX: Dp,
    offsetY: Dp,
    barW: Dp,
    barH: Dp,
    margen: Float,
    vivo: () -> ElementoEtiqueta?,
    calcular: (ElementoEtiqueta, Offset) -> ElementoEtiqueta,
    onCambia: (ElementoEtiqueta) -> Unit,
) {
    // These holders let the single pointerInput(margen) coroutine call the newest lambdas without
    // restarting on each recomposition.
    val elementoVivoActual = rememberUpdatedState(vivo)
    val calcularActual = rememberUpdatedState(calcular)
    val alCambiarActual = rememberUpdatedState(onCambia)
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .align(align)
            .offset(x = offsetX, y = offsetY)
            .size(ancho, alto)
            .pointerHoverIcon(PointerIcon.Crosshair)
            .pointerInput(margen) {
                // Per-gesture accumulator; cleared on end or cancel, and, unlike the move drag,
                // release applies no snap.
                var arrastre: ElementoEtiqueta? = null
                detectDragGestures(
                    onDragStart = {
                        arrastre = elementoVivoActual.value()
                    },
                    onDragEnd = { arrastre = null },
                    onDragCancel = { arrastre = null },
                    onDrag = { change, drag ->
                        change.consume()
                        val actual = arrastre
                        if (actual != null) {
                            // Applying calcular to the accumulated element makes successive deltas
                            // add up over the whole gesture.
                            val nuevo = calcularActual.value(actual, drag).coercedEnMargen(margen)
                            arrastre = nuevo
                            alCambiarActual.value(nuevo)
                        }
                    },
                )
            },
    ) {
        // The visible bar is smaller than the surrounding box, which gives the handle a larger
        // touch area.
        Box(
            modifier = Modifier
                .size(barW, barH)
                .clip(AppTheme.shapes.extraSmall)
                .background(EtiquetaColors.seleccion),
        )
    }
}

/**
 * Ajuste magnético: si el elemento queda cerca (umbral 0.02) del centro, del margen
 * inicial o del margen final en cada eje, se alinea a esa posición.
 */
private fun conSnap(e: ElementoEtiqueta, margen: Float): ElementoEtiqueta {
    // A fraction of the canvas; on a 400 px wide canvas 0.02 is 8 px.
    val umbral = 0.02f
    var x = e.x
    var y = e.y
    // Centre is checked first, so at most one target applies per axis; x = 0.24 with ancho 0.5 has
    // its centre at 0.49, within 0.02 of 0.5, so x becomes 0.25.
    if (abs(x + e.ancho / 2f - 0.5f) < umbral) {
        x = 0.5f - e.ancho / 2f
    } else if (abs(x - margen) < umbral) {
        // Start margin: with margen 0.05, x = 0.06 snaps to 0.05.
        x = margen
    } else if (abs(x + e.ancho - (1f - margen)) < umbral) {
        // End margin aligns the right edge; x = 0.44, ancho 0.5, margen 0.05 gives an edge at
        // 0.94, near 0.95, so x becomes 0.45.
        x = 1f - margen - e.ancho
    }
    // The vertical axis uses the same three targets in the same order, with alto in place of
    // ancho.
    if (abs(y + e.alto / 2f - 0.5f) < umbral) {
        y = 0.5f - e.alto / 2f
    } else if (abs(y - margen) < umbral) {
        y = margen
    } else if (abs(y + e.alto - (1f - margen)) < umbral) {
        y = 1f - margen - e.alto
    }
    // The snapped copy goes through coercedEnMargen with the same margin before it is returned.
    return e.copy(x = x, y = y).coercedEnMargen(margen)
}
