package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import kotlin.math.min
import kotlin.math.roundToInt

// This excerpt shows part of the AppEncuadreImagenDialog file: the content of the
// photo-framing box, its checkerboard background and pointer handling, and small helpers.
// The rest of the file holds the other declarations.
// Members used here, declared in other parts of the file:
//   @Composable fun Damero(modifier: Modifier)
//   class EstadoEdicion

@Composable
private fun MarcoEdicion(
    img: ImageBitmap,
    estado: EstadoEdicion,
    proporcion: Float,
    circular: Boolean,
    enabled: Boolean,
    cuentagotas: Boolean,
    onCambio: (Encuadre, Float) -> Unit,
    onColorTomado: (Color) -> Unit = {},
    textos: @Composable (Dp) -> Unit = {},
) {
    val encuadre = estado.encuadre
    // The colour filter is rebuilt only when brightness, contrast or saturation change.
    val filtro = remember(encuadre.brillo, encuadre.contraste, encuadre.saturacion) {
        filtroColorFoto(encuadre.brillo, encuadre.contraste, encuadre.saturacion)
    }
    val incluyeGarantias = frameIncluyeGarantias(estado.fondo)
    val factorFoto = factorFotoSegunMargen(encuadre.margenPct, incluyeGarantias)
    val guiaBorde = Color.White.copy(alpha = 0.85f)
    val guia = Color.White.copy(alpha = 0.3f)
    // Medida real del lienzo y última posición del puntero.
    var tamano by remember { mutableStateOf(IntSize.Zero) }
    var puntero by remember { mutableStateOf(Offset.Zero) }
    // The pointerInput blocks restart only when img or factorFoto change, so these holders give
    // the long-lived gesture lambdas the latest encuadre and callbacks instead of the ones
    // captured when they started.
    val actual by rememberUpdatedState(encuadre)
    val alCambiar by rememberUpdatedState(onCambio)
    val alTomarColor by rememberUpdatedState(onColorTomado)
    BoxWithConstraints {
        // El marco se ajusta al hueco disponible manteniendo la proporción del formato.
        val ancho = min(maxWidth.value, maxHeight.value * proporcion)
        Box(Modifier.size(width = ancho.dp, height = (ancho / proporcion).dp)) {
            // Sin fondo: cuadros neutros; un color fijo pinta todo el marco con él.
            if (estado.fondo == null) {
                Damero(Modifier.matchParentSize())
            } else {
                Box(Modifier.matchParentSize().background(Color(estado.fondo.toInt())))
            }
            // Un solo Canvas para todo el marco: el recorte se aplica en el dibujo.
            Canvas(
                Modifier.matchParentSize()
                    .onSizeChanged { tamano = it }
                    .then(
                        if (!enabled) {
                            // While disabled, the canvas handles no pointer input.
                            Modifier
                        } else if (cuentagotas) {
                            // Cuentagotas: la cruz marca el punto y el toque toma el color bajo él.
                            Modifier
                                .pointerHoverIcon(PointerIcon.Crosshair)
                                .pointerInput(img, factorFoto) {
                                    detectTapGestures { posicion ->
                                        val x = (posicion.x / size.width * img.width).toInt().coerceIn(0, img.width - 1)
                                        val y = (posicion.y / size.height * img.height).toInt().coerceIn(0, img.height - 1)
                                        // Only a 1×1 region is read, so [0, 0] is the pixel under
                                        // the tap.
                                        alTomarColor(img.toPixelMap(startX = x, startY = y, width = 1, height = 1)[0, 0])
                                    }
                                }
                        } else {
                            Modifier.appHover()
                                .pointerInput(img, factorFoto) {
                                    // Rueda del ratón: acerca o aleja.
                                    awaitPointerEventScope {
                                        // This loop ends only when the pointerInput coroutine is
                                        // cancelled, either because its keys change or because the
                                        // canvas leaves composition.
                                        while (true) {
                                            val evento = awaitPointerEvent()
                                            if (evento.type == PointerEventType.Scroll) {
                                                // Scrolling up (negative delta) zooms in by 1.1 and
                                                // scrolling down by 1/1.1, so one notch each way
                                                // returns to the same scale (1.1 × 1/1.1 = 1).
                                                val giro = evento.changes.first().scrollDelta.y
                                                alCambiar(actual, if (giro < 0f) 1.1f else 1f / 1.1f)
                                                // Consuming the scroll keeps scrollable parents from
                                                // also reacting to the wheel.
                                                evento.changes.forEach { it.consume() }
                                            }
                                        }
                                    }
                                }
                                .pointerInput(img, factorFoto) {
                                    // Doble toque: acerca al doble.
                                    detectTapGestures(onDoubleTap = { alCambiar(actual, 2f) })
                                }
                                .pointerInput(img, factorFoto) {
                                    // Arrastre: mueve la foto en fracciones de su tamaño a escala.
                                    detectDragGestures { cambio, arrastre ->
                                        cambio.consume()
                                        puntero = cambio.position
                                        val anchoFoto = size.width * factorFoto
                                        // The height keeps the image's aspect ratio. A 400 px
                                        // canvas with factor 0.8 gives a 320 px photo, and a
                                        // 1000×500 image gives 160 px. A 32 px drag then adds 0.1
                                        // to x.
                                        val altoFoto = anchoFoto * img.height / img.width
                                        alCambiar(
                                            actual.copy(
                                                x = actual.x + arrastre.x / anchoFoto,
                                                y = actual.y + arrastre.y / altoFoto,
                                            ),
                                            1f,
                                        )
                                    }
                                }
                        }
                    )
            ) {
                val anchoFoto = size.width * factorFoto
                val altoFoto = anchoFoto * img.height / img.width
                drawImage(
                    image = img,
                    dstOffset = IntOffset(
                        (center.x - anchoFoto / 2f + encuadre.x * anchoFoto).roundToInt(),
                        (center.y - altoFoto / 2f + encuadre.y * altoFoto).roundToInt(),
                    ),
                    dstSize = IntSize(anchoFoto.roundToInt(), altoFoto.roundToInt()),
                    colorFilter = filtro,
                )
                // The margin is a percentage of the width on every side. 5% of 400 px insets the
                // guide by 20 px.
                val margen = size.width * encuadre.margenPct / 100f
                if (circular) {
                    // The radius uses the shorter side so the circle stays inside a non-square
                    // frame.
                    drawCircle(guiaBorde, radius = size.minDimension / 2f - margen, style = Stroke(width = 2f))
                } else {
                    drawRect(
                        guiaBorde,
                        topLeft = Offset(margen, margen),
                        size = Size(size.width - 2f * margen, size.height - 2f * margen),
                        style = Stroke(width = 2f),
                    )
                }
                // Guías de tercios.
                for (i in 1..2) {
                    val x = size.width * i / 3f
                    val y = size.height * i / 3f
                    drawLine(guia, Offset(x, 0f), Offset(x, size.height))
                    drawLine(guia, Offset(0f, y), Offset(size.width, y))
                }
            }
            // Textos sobre el encuadre, con el margen en dp.
            textos((ancho * encuadre.margenPct / 100f).dp)
        }
    }
}

private fun panelRecorteLabel(recortar: Boolean): String =
    if (recortar) "Recortar foto" else "Encuadrar"
