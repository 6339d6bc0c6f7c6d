package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.RecorteFoto

/**
 * Color (ARGB opaco) del píxel de [img] que queda bajo el punto [p] del lienzo de
 * [ancho]x[alto] con el encuadre [e] aplicado (margen, escala, centro, giro y volteo),
 * pasado por la matriz de color del encuadre. Null si el punto cae fuera de la imagen.
 */
private fun colorEnPunto(img: ImageBitmap, e: Encuadre, p: Offset, ancho: Float, alto: Float): Int? {
    // The margin is a percentage per side, so it is taken off twice. For example, margenPct = 10
    // gives f = 0.8, and a 1000 px canvas gives an 800 px frame inset 100 px on each side.
    val f = 1f - 2f * e.margenPct / 100f
    val marcoW = ancho * f
    val marcoH = alto * f
    val escala = e.escala(img.width, img.height, marcoW, marcoH)
    val (cx, cy) = e.centro(marcoW, marcoH)
    // Moves the point into frame coordinates, then makes it relative to the encuadre's centre so
    // that rotation and scale act around that centre.
    val x = p.x - (ancho - marcoW) / 2 - cx
    val y = p.y - (alto - marcoH) / 2 - cy
    // Giro inverso para volver del lienzo a las coordenadas de la imagen.
    val rad = -e.angulo * Math.PI / 180.0
    val c = Math.cos(rad).toFloat()
    val s = Math.sin(rad).toFloat()
    var ix = (x * c - y * s) / escala
    val iy = (x * s + y * c) / escala
    // The mirror is applied after undoing rotation and scale, so it flips the image's own x axis
    // rather than the canvas's.
    if (e.volteado) ix = -ix
    // Shifts from centre-origin image coordinates to pixel indices.
    val px = (ix + img.width / 2f).toInt()
    val py = (iy + img.height / 2f).toInt()
    if (px in 0 until img.width && py in 0 until img.height) {
        val pixel = IntArray(1)
        img.readPixels(pixel, px, py, 1, 1)
        val argb = pixel[0]
        // Reordered to R, G, B, A to match the matrix columns, while the packed int is ARGB.
        val canales = floatArrayOf(
            (argb shr 16 and 0xff).toFloat(),
            (argb shr 8 and 0xff).toFloat(),
            (argb and 0xff).toFloat(),
            (argb ushr 24 and 0xff).toFloat(),
        )
        val m = e.matrizColor

        // Fila [i] de la matriz de color 4x5 aplicada a los canales RGBA.
        fun canal(i: Int): Int {
            // Row i occupies m[i*5 .. i*5+4], and its fifth entry is a constant offset. For
            // example, row 1 is m[5..9].
            val base = i * 5
            val v = m[base] * canales[0] + m[base + 1] * canales[1] + m[base + 2] * canales[2] +
                m[base + 3] * canales[3] + m[base + 4]
            return v.coerceIn(0f, 255f).toInt()
        }

        // The alpha row is never evaluated, so the result is always opaque.
        return (0xff shl 24) or (canal(0) shl 16) or (canal(1) shl 8) or canal(2)
    }
    return null
}

@Composable
private fun VisorRecorteFoto(
    img: ImageBitmap,
    recorte: RecorteFoto,
    proporcionFoto: Float?,
    habilitado: Boolean,
    onCambio: (RecorteFoto) -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // La caja conserva el ratio de la foto y ocupa todo el espacio disponible.
        val ratioFoto = img.width.toFloat() / img.height

        Box(
            Modifier
                .aspectRatio(ratioFoto)
                .fillMaxSize()
                .clipToBounds(),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                bitmap = img, contentDescription = "Foto recortada",
                contentScale = ContentScale.FillBounds, modifier = Modifier.fillMaxSize(),
            )
            // Recuadro de corte arrastrable con control por esquinas.
            RecorteOverlay(
                recorte = recorte,
                proporcionFoto = proporcionFoto,
                habilitado = habilitado,
                onCambio = onCambio,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * El recuadro de corte interactivo. El control usa movimiento directo (sin inercia):
 *  - Esquinas: arrastrar cerca de una esquina la mueve, respetando [proporcionFoto] si la hay.
 *  - Mover: arrastrar dentro del recuadro lo desplaza.
 *  - Fuera del recuadro y lejos de las esquinas no se hace nada ([ModoArrastre.NINGUNO]).
 * Emite el recorte normalizado [0..1] del lienzo completo. Con [habilitado] false no
 * responde a gestos.
 */
@Composable
private fun RecorteOverlay(
    recorte: RecorteFoto,
    proporcionFoto: Float?,
    habilitado: Boolean,
    onCambio: (RecorteFoto) -> Unit,
    modifier: Modifier,
) {
    // These let the gesture coroutine, keyed only on proporcionFoto and habilitado, read the
    // latest recorte and callback without restarting mid-drag.
    val actual by rememberUpdatedState(recorte)
    val alCambiar by rememberUpdatedState(onCambio)
    var modo by remember { mutableStateOf(ModoArrastre.NINGUNO) }
    Canvas(
        modifier
            .pointerHoverIcon(PointerIcon.Crosshair)
            .pointerInput(proporcionFoto, habilitado) {
                // No detector is installed, so touches fall through. The block reruns when
                // habilitado changes.
                if (!habilitado) return@pointerInput
                val minLado = 40.dp.toPx()
                val radio = 18.dp.toPx()
                detectDragGestures(
                    onDragStart = { p ->
                        modo = detectarModo(actual.enPx(size.width.toFloat(), size.height.toFloat()), p, radio)
                    },
                    onDragEnd = { modo = ModoArrastre.NINGUNO },
                    onDragCancel = { modo = ModoArrastre.NINGUNO },
                ) { cambio, delta ->
                    cambio.consume()
                    // Events are still consumed above, so a drag outside the box never reaches
                    // parent scroll handlers.
                    if (modo == ModoArrastre.NINGUNO) return@detectDragGestures
                    val w = size.width.toFloat()
                    val h = size.height.toFloat()
                    // Each step applies delta to the current recorte, so movement only accumulates
                    // if the caller feeds the emitted value back in.
                    val nuevo = arrastrar(actual.enPx(w, h), modo, delta, proporcionFoto, minLado, Size(w, h))
                    alCambiar(
                        RecorteFoto(
                            (nuevo.left / w).coerceIn(0f, 1f),
                            (nuevo.top / h).coerceIn(0f, 1f),
                            (nuevo.right / w).coerceIn(0f, 1f),
                            (nuevo.bottom / h).coerceIn(0f, 1f),
                        )
                    )
                }
            },
    ) {
        val r = recorte.enPx(size.width, size.height)
        drawRect(Color.White, topLeft = r.topLeft, size = r.size, style = Stroke(2.dp.toPx()))
    }
}

/** El recorte normalizado pasado a píxeles de un lienzo de [w]x[h]. */
private fun RecorteFoto.enPx(w: Float, h: Float): Rect =
    Rect(left * w, top * h, right * w, bottom * h)

/**
 * Modo de arrastre para un gesto que empieza en [p]: la esquina más cercana si está a
 * menos de [radio]; si no, mover cuando [p] cae dentro de [r], o ninguno.
 */
private fun detectarModo(r: Rect, p: Offset, radio: Float): ModoArrastre {
    val esquinas = listOf(
        ModoArrastre.ESQUINA_NO to r.topLeft,
        ModoArrastre.ESQUINA_NE to r.topRight,
        ModoArrastre.ESQUINA_SO to r.bottomLeft,
        ModoArrastre.ESQUINA_SE to r.bottomRight,
    )
    // Corners are checked before the inside test, so a press near a corner resizes even when it
    // falls inside the box.
    val cercana = esquinas.minByOrNull { (p - it.second).getDistance() }
    if (cercana != null && (p - cercana.second).getDistance() <= radio) {
        return cercana.first
    }
    // Rect.contains excludes the right and bottom edges.
    return if (r.contains(p)) ModoArrastre.MOVER else ModoArrastre.NINGUNO
}
