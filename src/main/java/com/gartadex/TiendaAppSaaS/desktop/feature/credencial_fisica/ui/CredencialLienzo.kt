package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialContenido
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialLayout
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.ElementoCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.TipoElementoCredencial

import java.awt.Cursor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.math.abs
import kotlin.math.roundToInt

/* ============================================================
 * Lienzo de la credencial.
 *
 * CredencialPreview muestra la imagen de la credencial renderizada fuera
 * del hilo de UI, escalada al panel.
 *
 * CredencialLienzoEditor reusa esa misma imagen de fondo y le superpone
 * una caja por elemento con sus gestos: click selecciona, arrastre mueve
 * (con snap magnético) y las manijas del elemento seleccionado escalan
 * su ancho y su alto.
 * ============================================================ */

private val SELECCION = Color(0xFF2962FF)
private val GUIA = Color(0xFFE53935)

/**
 * Renderiza la credencial en segundo plano a `anchoPx` de ancho.
 *
 * La altura se deriva del tamaño elegido (alto = ancho / aspecto), para
 * mostrar el plástico completo con su proporción real. Devuelve null
 * mientras el render no ha terminado.
 */
@Composable
private fun rememberCredencialImagen(
    contenido: CredencialContenido,
    layout: CredencialLayout,
    colorPrimario: Int,
    anchoPx: Int,
): ImageBitmap? {
    // The aspect is clamped to avoid dividing by zero or getting an unbounded height. At 0.2 the
    // height is five times the width.
    val aspecto = layout.tamano.aspecto.coerceAtLeast(0.2f)
    // Example: anchoPx 400 with aspecto 1.6 gives alto 250. The minimum of 1 keeps the render from
    // ever getting a zero height.
    val alto = (anchoPx / aspecto).roundToInt().coerceAtLeast(1)
    // The state holder is remembered without keys, so the previous bitmap stays shown while a new
    // render runs. Null appears only before the first render. When a key changes, the running
    // coroutine is cancelled, and withContext then throws instead of assigning, so a stale render
    // never overwrites a newer one.
    val imagen by produceState<ImageBitmap?>(
        null,
        contenido, layout, colorPrimario, anchoPx,
    ) {
        value = withContext(Dispatchers.Default) {
            renderCredencialImagen(contenido, layout, anchoPx, alto, colorPrimario)
        }
    }
    return imagen
}

/** Vista previa no interactiva de la credencial, escalada al panel. */
@Composable
fun CredencialPreview(
    contenido: CredencialContenido,
    layout: CredencialLayout,
    colorPrimario: Int,
    modifier: Modifier = Modifier,
) {
    val aspecto = layout.tamano.aspecto.coerceAtLeast(0.2f)
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        // Cabe en el panel respetando la proporción real del plástico.
        val anchoMax = minOf(maxWidth, maxHeight * aspecto)
        val density = LocalDensity.current
        // The render is made at the displayed pixel width, so ContentScale.Fit does not need to
        // rescale it.
        val img = rememberCredencialImagen(contenido, layout, colorPrimario, with(density) { anchoMax.roundToPx() })
        Box(
            Modifier.width(anchoMax).aspectRatio(aspecto).background(Color.White),
            contentAlignment = Alignment.TopStart,
        ) {
            img?.let {
                Image(
                    bitmap = it,
                    contentDescription = "Vista previa de la credencial de ${contenido.nombre}",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
        }
    }
}

/**
 * Editor interactivo.
 *
 * Sobre la imagen renderizada se superpone una caja por elemento visible:
 * clickearla selecciona el elemento y arrastrarla lo mueve con snap
 * (`conSnap`). Un click en el fondo quita la selección. `layout` se lee por
 * `rememberUpdatedState` para que los gestos en curso vean el valor actual.
 * `mostrarGuias` muestra los contornos de los elementos, las manijas de
 * escalado del seleccionado, el borde del margen y la cruceta del centro.
 */
@Composable
fun CredencialLienzoEditor(
    layout: CredencialLayout,
    contenido: CredencialContenido,
    colorPrimario: Int,
    seleccionId: String?,
    onSeleccionar: (String?) -> Unit,
    onElementoCambia: (ElementoCredencial) -> Unit,
    mostrarGuias: Boolean,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val layoutActual by rememberUpdatedState(layout)
    val onCambia by rememberUpdatedState(onElementoCambia)
    val onSel by rememberUpdatedState(onSeleccionar)

    BoxWithConstraints(
        modifier
            .background(Color.White)
            .pointerInput(Unit) { detectTapGestures(onTap = { onSel(null) }) },
    ) {
        val wPx = constraints.maxWidth.toFloat()
        val hPx = constraints.maxHeight.toFloat()
        val img = rememberCredencialImagen(contenido, layout, colorPrimario, constraints.maxWidth)
        img?.let {
            // FillBounds stretches the bitmap over the whole box, so it lines up with the x*wPx
            // and y*hPx coordinates used by the element boxes.
            Image(bitmap = it, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
        }

        // Elements later in tipo order are composed on top and get pointer events first.
        for (e in layoutActual.elementos.sortedBy { it.tipo }) {
            if (!e.visible) continue
            val tipo = e.tipo
            val id = e.id
            val seleccionado = id == seleccionId
            // The key keeps each element's gesture state tied to its id when the sorted order or
            // visibility changes.
            key(id) {
                // Sizes are fractions of the lienzo. Example: ancho 0.25 on a 400 px wide lienzo
                // gives 100 px.
                val anchoDp = with(density) { (e.ancho * wPx).toDp() }
                val altoDp = with(density) { (e.alto * hPx).toDp() }
                val borde = if (!mostrarGuias) {
                    Modifier
                } else {
                    // Contorno tenue en los elementos, fuerte en el seleccionado.
                    Modifier
                        .border(
                            width = if (seleccionado) 2.dp else 1.dp,
                            color = if (seleccionado) SELECCION else SELECCION.copy(alpha = 0.35f),
                        )
                }

                Box(
                    Modifier
                        .offset { IntOffset((e.x * wPx).roundToInt(), (e.y * hPx).roundToInt()) }
                        .size(anchoDp, altoDp)
                        // cursor de mover sobre cada elemento
                        .pointerHoverIcon(PointerIcon(Cursor(Cursor.MOVE_CURSOR)))
                        .then(borde)
                        .pointerInput(id) { detectTapGestures(onTap = { onSel(id) }) }
                        // se reinicia si cambia el elemento o el tamaño del lienzo
                        .pointerInput(id, wPx, hPx) {
                            var arrastre: ElementoCredencial? = null
                            detectDragGestures(
                                onDragStart = {
                                    onSel(id)
                                    arrastre = layoutActual.elemento(tipo)
                                },
                                onDragEnd = { arrastre = null },
                                onDragCancel = { arrastre = null },
                                onDrag = { change, drag ->
                                    change.consume()
                                    arrastre?.let { base ->
                                        val movido = base.copy(x = base.x + drag.x / wPx, y = base.y + drag.y / hPx)
                                        // The raw, unsnapped position is kept as the base for the
                                        // next delta. Only the reported copy is snapped. If the
                                        // snapped value were stored, every small drag inside the
                                        // 0.02 tolerance would be pulled back, and the element
                                        // could never leave a guide.
                                        arrastre = movido
                                        onCambia(conSnap(movido, layoutActual.margen))
                                    }
                                },
                            )
                        },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Manijas de escalado: la del borde derecho cambia el ancho
                    // y la del borde inferior el alto.
                    if (seleccionado && mostrarGuias) {
                        val margen = layoutActual.margen
                        // The handles read the element when the drag starts, not the instance
                        // captured at composition.
                        val vivo = { layoutActual.elemento(tipo) ?: e }
                        // The 18×28 dp capture area is shifted 9 dp outward, half over the edge.
                        // Inside it is a 6×18 dp bar.
                        Manija(Alignment.CenterEnd, 18.dp, 28.dp, 9.dp, 0.dp, 6.dp, 18.dp, Cursor.E_RESIZE_CURSOR, wPx, hPx, margen,
                            vivo = vivo,
                            calcular = { base, d -> base.copy(ancho = base.ancho + d.x / wPx) },
                            onCambia = { onCambia(it) })
                        Manija(Alignment.BottomCenter, 28.dp, 18.dp, 0.dp, 9.dp, 18.dp, 6.dp, Cursor.S_RESIZE_CURSOR, wPx, hPx, margen,
                            vivo = vivo,
                            calcular = { base, d -> base.copy(alto = base.alto + d.y / hPx) },
                            onCambia = { onCambia(it) })
                    }
                }
            }
        }

        // Borde del margen y cruceta del centro, encima de los elementos.
        if (mostrarGuias) {
            Canvas(Modifier.fillMaxSize()) {
                val w = size.width; val h = size.height
                val dash = PathEffect.dashPathEffect(floatArrayOf(10f, 8f), 0f)

                // borde del margen
                val m = layoutActual.margen.coerceIn(0f, 0.45f)
                if (m > 0f) {
                    drawRect(
                        color = GUIA.copy(alpha = 0.70f),
                        topLeft = Offset(w * m, h * m),
                        size = Size(w * (1f - 2 * m), h * (1f - 2 * m)),
                        style = Stroke(width = 1.5.dp.toPx(), pathEffect = dash),
                    )
                }

                // Con un elemento seleccionado se marcan sus ejes centrales y se
                // resalta la línea central con la que está alineado.
                val seleccion = seleccionId?.let { s -> layoutActual.elementos.firstOrNull { it.id == s } }
                var alineadoV = false; var alineadoH = false
                if (seleccion != null) {
                    val ecx = (seleccion.x + seleccion.ancho / 2f) * w
                    val ecy = (seleccion.y + seleccion.alto / 2f) * h
                    // The alignment threshold is 2% of the side, the same as the snap tolerance.
                    // Example: with w = 500, the center must be within 10 px.
                    alineadoV = abs(ecx - w / 2f) < w * 0.02f
                    alineadoH = abs(ecy - h / 2f) < h * 0.02f
                    drawLine(SELECCION, Offset(seleccion.x * w, ecy), Offset((seleccion.x + seleccion.ancho) * w, ecy), strokeWidth = 1.dp.toPx())
                    drawLine(SELECCION, Offset(ecx, seleccion.y * h), Offset(ecx, (seleccion.y + seleccion.alto) * h), strokeWidth = 1.dp.toPx())
                }
                // cruceta del centro: vertical y horizontal
                drawLine(if (alineadoV) GUIA else GUIA.copy(alpha = 0.28f), Offset(w / 2f, 0f), Offset(w / 2f, h),
                    strokeWidth = if (alineadoV) 1.5.dp.toPx() else 1.dp.toPx(),
                    pathEffect = if (alineadoV) null else dash)
                drawLine(if (alineadoH) GUIA else GUIA.copy(alpha = 0.28f), Offset(0f, h / 2f), Offset(w, h / 2f),
                    strokeWidth = if (alineadoH) 1.5.dp.toPx() else 1.dp.toPx(),
                    pathEffect = if (alineadoH) null else dash)
            }
        }
    }
}

/** Manija de escalado: barra visual pequeña dentro de un área de captura
 *  más amplia con su propio cursor direccional. El resultado de `calcular`
 *  se limita al margen con `coercedEnMargen`. */
@Composable
private fun androidx.compose.foundation.layout.BoxScope.Manija(
    align: Alignment, ancho: Dp, alto: Dp, offsetX: Dp, offsetY: Dp,
    barW: Dp, barH: Dp, cursor: Int,
    wPx: Float, hPx: Float, margen: Float,
    vivo: () -> ElementoCredencial,
    calcular: (base: ElementoCredencial, d: Offset) -> ElementoCredencial,
    onCambia: (ElementoCredencial) -> Unit,
) {
    // Reading the lambdas through state lets the drag block, keyed only on size and margin, call
    // the latest ones.
    val vivoState by rememberUpdatedState(vivo)
    val calcState by rememberUpdatedState(calcular)
    val onCambiaState by rememberUpdatedState(onCambia)
    Box(
        Modifier
            .align(align)
            .offset(offsetX, offsetY)
            .size(ancho, alto)
            .pointerHoverIcon(PointerIcon(Cursor(cursor)))
            .pointerInput(wPx, hPx, margen) {
                var arrastre: ElementoCredencial? = null
                detectDragGestures(
                    onDragStart = { arrastre = vivoState() },
                    onDragEnd = { arrastre = null },
                    onDragCancel = { arrastre = null },
                    onDrag = { change, drag ->
                        change.consume()
                        arrastre?.let { base ->
                            val nuevo = calcState(base, drag).coercedEnMargen(margen)
                            // Unlike the move drag, the base stored here is the value already
                            // limited to the margin. Deltas that push past the margin are dropped,
                            // so dragging back takes effect at once.
                            arrastre = nuevo
                            onCambiaState(nuevo)
                        }
                    },
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .size(barW, barH)
                .clip(AppTheme.shapes.extraSmall)
                .background(SELECCION),
        )
    }
}

/**
 * Snap magnético de la posición: con una tolerancia de 0.02 (en unidades
 * normalizadas) el elemento se pega al centro del plástico y a los bordes
 * del margen en cada eje. La BANDA ignora el margen. El resultado se limita
 * al margen.
 */
private fun conSnap(e: ElementoCredencial, margen: Float): ElementoCredencial {
    // BANDA snaps to the plastic's own edges, and its limit is also computed with margin 0.
    val m = if (e.tipo == TipoElementoCredencial.BANDA) 0f else margen.coerceIn(0f, 0.45f)
    val u = 0.02f
    var nx = e.x
    var ny = e.y
    // When several targets match, the later check wins. On each axis, the far margin edge
    // overrides the near edge, and both override the center.
    if (abs(e.x + e.ancho / 2f - 0.5f) < u) {
        // Example: ancho 0.3 snaps to nx 0.35, which centers the element.
        nx = 0.5f - e.ancho / 2f
    }
    if (abs(e.x - m) < u) {
        nx = m
    }
    if (abs(e.x + e.ancho - (1f - m)) < u) {
        nx = 1f - m - e.ancho
    }
    if (abs(e.y + e.alto / 2f - 0.5f) < u) {
        ny = 0.5f - e.alto / 2f
    }
    if (abs(e.y - m) < u) {
        ny = m
    }
    if (abs(e.y + e.alto - (1f - m)) < u) {
        ny = 1f - m - e.alto
    }
    return e.copy(x = nx, y = ny).coercedEnMargen(m)
}

@Composable
fun SwatchCirculo(
    color: Color,
    seleccionado: Boolean,
    modifier: Modifier = Modifier,
) {
    AppTheme.colorScheme.let { cs ->
        Box(
            modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(color)
                .border(
                    width = if (seleccionado) 3.dp else 1.dp,
                    color = if (seleccionado) {
                        cs.primary
                    } else {
                        cs.outlineVariant
                    },
                    shape = CircleShape,
                ),
        )
    }
}

/** [conSnap] como extensión, para el arrastre de [CredencialLienzoDragHandler]. */
@JvmName("conSnapExtension")
internal fun ElementoCredencial.conSnap(margen: Float): ElementoCredencial = conSnap(this, margen)
