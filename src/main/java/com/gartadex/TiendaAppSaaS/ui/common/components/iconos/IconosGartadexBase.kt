package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import kotlin.math.min

// Helpers comunes de los iconos Gartadex: lienzo de 24×24, trazos con puntas redondeadas y
// rellenos sólidos. El color final lo pone el tinte del AppIcon que los muestra.

/** Grosor del trazo de contorno cuando trazo() no recibe otro. */
private const val PESO_TRAZO = 1.8f

/** Arma un ImageVector de 24×24 con [nombre] y lo que [bloque] dibuje en él. */
internal fun icono(nombre: String = "icono", bloque: ImageVector.Builder.() -> Unit): ImageVector =
    ImageVector.Builder(
        name = nombre,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply(bloque).build()

/** Contorno sin relleno, de grosor [peso]. */
internal fun ImageVector.Builder.trazo(peso: Float = PESO_TRAZO, bloque: PathBuilder.() -> Unit): ImageVector.Builder =
    path(
        fill = null,
        stroke = SolidColor(Color.Black),
        strokeLineWidth = peso,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
        pathBuilder = bloque
    )

/** Figura rellena, sin contorno. */
internal fun ImageVector.Builder.relleno(bloque: PathBuilder.() -> Unit): ImageVector.Builder =
    path(fill = SolidColor(Color.Black), pathBuilder = bloque)

/** Rectángulo de esquinas (left, top)–(right, bottom) con esquinas de radio [r]. */
internal fun PathBuilder.rectR(left: Float, top: Float, right: Float, bottom: Float, r: Float = 0f): PathBuilder {
    val rr = min(r, min(right - left, bottom - top) / 2f)
    moveTo(left + rr, top)
    lineTo(right - rr, top)
    if (rr > 0f) arcTo(rr, rr, 0f, false, true, right, top + rr)
    lineTo(right, bottom - rr)
    if (rr > 0f) arcTo(rr, rr, 0f, false, true, right - rr, bottom)
    lineTo(left + rr, bottom)
    if (rr > 0f) arcTo(rr, rr, 0f, false, true, left, bottom - rr)
    lineTo(left, top + rr)
    if (rr > 0f) arcTo(rr, rr, 0f, false, true, left + rr, top)
    return close()
}

/** Círculo completo de centro (cx, cy) y radio [r], como subtrazo cerrado. */
internal fun PathBuilder.circulo(cx: Float, cy: Float, r: Float): PathBuilder {
    moveTo(cx - r, cy)
    arcTo(r, r, 0f, false, true, cx + r, cy)
    arcTo(r, r, 0f, false, true, cx - r, cy)
    return close()
}

// ── Figuras en color sobre la rejilla de 64×64 ──────────────────────────────────────
// Las coordenadas van de 0 a 64 y se escalan al lienzo de 24×24 de icono().

private const val ESCALA_64 = 24f / 64f

private inline fun ImageVector.Builder.en64(bloque: ImageVector.Builder.() -> Unit) {
    group(scaleX = ESCALA_64, scaleY = ESCALA_64) { bloque() }
}

private fun ImageVector.Builder.figura(color: Color, borde: Color? = null, bloque: PathBuilder.() -> Unit) = en64 {
    path(
        fill = SolidColor(color),
        stroke = borde?.let { SolidColor(it) },
        strokeLineWidth = if (borde != null) 3f else 0f,
        strokeLineJoin = StrokeJoin.Round,
        pathBuilder = bloque
    )
}

/** Elipse inscrita en la caja (x, y, w, h). */
private fun PathBuilder.elipse(x: Float, y: Float, w: Float, h: Float): PathBuilder {
    moveTo(x, y + h / 2f)
    arcTo(w / 2f, h / 2f, 0f, false, true, x + w, y + h / 2f)
    arcTo(w / 2f, h / 2f, 0f, false, true, x, y + h / 2f)
    return close()
}

/** Segmento de (x1, y1) a (x2, y2) con puntas redondeadas y grosor [width]. */
internal fun ImageVector.Builder.linea(x1: Float, y1: Float, x2: Float, y2: Float, color: Color, width: Float = 4f) = en64 {
    path(
        fill = null,
        stroke = SolidColor(color),
        strokeLineWidth = width,
        strokeLineCap = StrokeCap.Round,
        pathBuilder = { moveTo(x1, y1); lineTo(x2, y2) }
    )
}

/** Disco de centro (cx, cy) y radio [r]; con [borde], también su contorno. */
internal fun ImageVector.Builder.circulo(cx: Float, cy: Float, r: Float, color: Color, borde: Color? = null) =
    figura(color, borde) { circulo(cx, cy, r) }

/** Rectángulo (x, y, w, h) de esquinas redondeadas; con [borde], también su contorno. */
internal fun ImageVector.Builder.recorteRedondo(x: Float, y: Float, w: Float, h: Float, color: Color, borde: Color? = null) =
    figura(color, borde) { rectR(x, y, x + w, y + h, min(w, h) * 0.3f) }

/** Moneda: disco elíptico en la caja (x, y, w, h) con su canto interior. */
internal fun ImageVector.Builder.moneda(x: Float, y: Float, w: Float, h: Float, color: Color) {
    figura(color) { elipse(x, y, w, h) }
    en64 {
        path(fill = null, stroke = SolidColor(color.copy(alpha = 0.55f)), strokeLineWidth = 2f) {
            elipse(x + w * 0.2f, y + h * 0.2f, w * 0.6f, h * 0.6f)
        }
    }
}

/** Botella en la caja (x, y, w, h): tapa, cuello angosto y cuerpo redondeado. */
internal fun ImageVector.Builder.botella(x: Float, y: Float, w: Float, h: Float, color: Color) = figura(color) {
    val cx = x + w / 2f
    val cuello = w * 0.18f
    val hombro = y + h * 0.3f
    rectR(cx - cuello * 1.3f, y, cx + cuello * 1.3f, y + h * 0.08f, 1f)
    moveTo(cx - cuello, y + h * 0.08f)
    lineTo(cx - cuello, y + h * 0.18f)
    quadTo(x, y + h * 0.22f, x, hombro)
    lineTo(x, y + h - w * 0.2f)
    quadTo(x, y + h, x + w * 0.2f, y + h)
    lineTo(x + w * 0.8f, y + h)
    quadTo(x + w, y + h, x + w, y + h - w * 0.2f)
    lineTo(x + w, hombro)
    quadTo(x + w, y + h * 0.22f, cx + cuello, y + h * 0.18f)
    lineTo(cx + cuello, y + h * 0.08f)
    close()
}

/**
 * Burbuja de contorno en la caja (x, y, w, h) con hasta [maxLines] rayas de texto dentro;
 * con [service], además el pico de globo de diálogo bajo el borde izquierdo.
 */
internal fun ImageVector.Builder.burbuja(
    x: Float,
    y: Float,
    w: Float,
    h: Float,
    maxLines: Int = 1,
    outlineColor: Color = Color(0xFF1A57B8),
    service: Boolean = false
) = en64 {
    path(fill = null, stroke = SolidColor(outlineColor), strokeLineWidth = 3f, strokeLineJoin = StrokeJoin.Round) {
        rectR(x, y, x + w, y + h, min(w, h) / 2f)
        if (service) {
            moveTo(x + w * 0.2f, y + h)
            lineTo(x + w * 0.12f, y + h + h * 0.3f)
            lineTo(x + w * 0.38f, y + h)
        }
    }
    val lineas = maxLines.coerceAtLeast(0)
    if (lineas > 0) {
        path(fill = null, stroke = SolidColor(outlineColor), strokeLineWidth = 2.5f, strokeLineCap = StrokeCap.Round) {
            val paso = h / (lineas + 1)
            for (i in 1..lineas) {
                moveTo(x + w * 0.25f, y + paso * i)
                lineTo(x + w * 0.75f, y + paso * i)
            }
        }
    }
}

/** Carga (costal) en la caja (x, y, w, h): boca fruncida arriba y fondo redondeado. */
internal fun ImageVector.Builder.carga(x: Float, y: Float, w: Float, h: Float, color: Color) = figura(color) {
    moveTo(x + w * 0.1f, y)
    lineTo(x + w * 0.9f, y)
    quadTo(x + w, y + h * 0.5f, x + w * 0.95f, y + h * 0.85f)
    quadTo(x + w * 0.9f, y + h, x + w * 0.75f, y + h)
    lineTo(x + w * 0.25f, y + h)
    quadTo(x + w * 0.1f, y + h, x + w * 0.05f, y + h * 0.85f)
    quadTo(x, y + h * 0.5f, x + w * 0.1f, y)
    close()
}

/** Hoja en la caja (x, y, w, h), girada [rotation] grados sobre su centro. */
internal fun ImageVector.Builder.hoja(x: Float, y: Float, w: Float, h: Float, color: Color, rotation: Float = 0f) = en64 {
    group(rotate = rotation, pivotX = x + w / 2f, pivotY = y + h / 2f) {
        path(fill = SolidColor(color)) {
            moveTo(x + w / 2f, y)
            quadTo(x + w, y + h * 0.45f, x + w / 2f, y + h)
            quadTo(x, y + h * 0.45f, x + w / 2f, y)
            close()
        }
    }
}

/** Bolsa en la caja (x, y, w, h) con borde dentado arriba, rellena y con contorno [borde]. */
internal fun ImageVector.Builder.bolsa(x: Float, y: Float, w: Float, h: Float, color: Color, borde: Color) = figura(color, borde) {
    moveTo(x, y + h * 0.08f)
    lineTo(x + w * 0.25f, y)
    lineTo(x + w * 0.5f, y + h * 0.08f)
    lineTo(x + w * 0.75f, y)
    lineTo(x + w, y + h * 0.08f)
    lineTo(x + w * 0.95f, y + h * 0.92f)
    lineTo(x + w, y + h)
    lineTo(x, y + h)
    lineTo(x + w * 0.05f, y + h * 0.92f)
    close()
}

/** Cubeta de fondo redondeado en la caja (x, y, w, h), más angosta abajo. */
internal fun ImageVector.Builder.cuboRedondo(x: Float, y: Float, w: Float, h: Float, color: Color) = figura(color) {
    val r = w * 0.18f
    moveTo(x, y)
    lineTo(x + w, y)
    lineTo(x + w * 0.88f, y + h - r)
    quadTo(x + w * 0.86f, y + h, x + w * 0.88f - r, y + h)
    lineTo(x + w * 0.12f + r, y + h)
    quadTo(x + w * 0.14f, y + h, x + w * 0.12f, y + h - r)
    close()
}

/** Gota en la caja (x, y, w, h): punta arriba y base redonda. */
internal fun ImageVector.Builder.gota(x: Float, y: Float, w: Float, h: Float, color: Color) = figura(color) {
    val cx = x + w / 2f
    val r = w / 2f
    moveTo(cx, y)
    curveTo(cx + r * 0.4f, y + h * 0.3f, x + w, y + h - r * 1.3f, x + w, y + h - r)
    arcTo(r, r, 0f, false, true, x, y + h - r)
    curveTo(x, y + h - r * 1.3f, cx - r * 0.4f, y + h * 0.3f, cx, y)
    close()
}

/** Barra que atraviesa la caja (x, y, w, h) de la esquina inferior izquierda a la superior derecha. */
internal fun ImageVector.Builder.atravieza(x: Float, y: Float, w: Float, h: Float, color: Color) =
    linea(x, y + h, x + w, y, color, width = min(w, h) * 0.45f)
