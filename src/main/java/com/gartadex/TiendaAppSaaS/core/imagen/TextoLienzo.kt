/*
 * Measures, hit-tests and paints text layers on a Skia canvas, with every size taken relative to
 * the canvas width. renglones turns a layer's text into one TextLine per line, using a Font whose
 * size is the scale times the canvas width. caja, contiene and dibujar all build on that same
 * measurement, so the hit area matches what gets painted. Typefaces are cached per font in a
 * shared, unsynchronized map. acotar clamps a transform into the accepted ranges before use.
 */
package com.gartadex.TiendaAppSaaS.core.imagen

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

import org.jetbrains.skia.Canvas
import org.jetbrains.skia.Data
import org.jetbrains.skia.Font
import org.jetbrains.skia.FontMgr
import org.jetbrains.skia.FontStyle
import org.jetbrains.skia.ImageFilter
import org.jetbrains.skia.Paint
import org.jetbrains.skia.PaintMode
import org.jetbrains.skia.PaintStrokeJoin
import org.jetbrains.skia.RRect
import org.jetbrains.skia.TextLine
import org.jetbrains.skia.Typeface

object TextoLienzo {

    const val ESCALA_MINIMA = 0.03f
    const val ESCALA_MAXIMA = 0.40f
    const val ESCALA_INICIAL = 0.10f
    const val ANGULO_IMAN = 3f
    const val LADO_MINIMO_CON_TEXTO = 1024

    private const val GROSOR_CONTORNO = 0.14f
    private const val DIFUSION_SOMBRA = 0.12f
    private const val CAIDA_SOMBRA = 0.05f
    private const val RELLENO_ETIQUETA_X = 0.45f
    private const val RELLENO_ETIQUETA_Y = 0.25f
    private const val RADIO_ETIQUETA = 0.35f

    private const val COLOR_SOMBRA = 0x80000000.toInt()
    private const val OSCURO = 0xFF111111.toInt()
    private const val CLARO = 0xFFFFFFFF.toInt()

    /**
     * Filled lazily by typeface and never cleared, so each FuenteTexto keeps the first typeface
     * resolved for it, even when that was a fallback.
     */
    private val typefaces = mutableMapOf<FuenteTexto, Typeface>()

    private class Renglones(
        val lineas: List<TextLine>,
        val ancho: Float,
        val alto: Float,
        val alturaLinea: Float,
        val ascenso: Float,
    )

    fun bytesFuente(fuente: FuenteTexto): ByteArray? = fuente.archivo?.let { leerFuenteTexto(it) }

    /**
     * Tries the font file bytes first and swallows parse failures. Otherwise it asks the default
     * manager for a default family in the chosen style, and as a last step uses an empty typeface.
     * Bold is requested here only for fonts without a file. Fonts with a file get synthetic
     * emboldening in fuenteSkia instead.
     */
    fun typeface(fuente: FuenteTexto): Typeface = typefaces.getOrPut(fuente) {
        val estilo = if (fuente.negrita && fuente.archivo == null) FontStyle.BOLD else FontStyle.NORMAL
        bytesFuente(fuente)?.let { runCatching { FontMgr.default.makeFromData(Data.makeFromBytes(it)) }.getOrNull() }
            ?: FontMgr.default.legacyMakeTypeface("", estilo)
            ?: Typeface.makeEmpty()
    }

    /**
     * Uses weighted RGB luminance and ignores alpha. Yellow 0xFFFFFF00 gives 0.299 + 0.587 = 0.886
     * > 0.6, so it returns dark. Pure blue gives 0.114, so it returns white.
     */
    fun contraste(color: Int): Int {
        val r = ((color shr 16) and 0xFF) / 255f
        val g = ((color shr 8) and 0xFF) / 255f
        val b = (color and 0xFF) / 255f
        return if (0.299f * r + 0.587f * g + 0.114f * b > 0.6f) OSCURO else CLARO
    }

    fun acotar(t: TransformCapa): TransformCapa {
        // Normaliza el ángulo a [-180, 180) y lo ajusta al ángulo recto más cercano si está dentro del margen
        var angulo = ((t.angulo % 360f) + 540f) % 360f - 180f
        for (recto in floatArrayOf(-180f, -90f, 0f, 90f, 180f)) {
            // Snapping near -180 returns 180. So the result can be exactly 180, although
            // normalization alone yields [-180, 180).
            if (abs(angulo - recto) < ANGULO_IMAN) angulo = if (recto == -180f) 180f else recto
        }
        return t.copy(
            centroX = t.centroX.coerceIn(0f, 1f),
            centroY = t.centroY.coerceIn(0f, 1f),
            escala = t.escala.coerceIn(ESCALA_MINIMA, ESCALA_MAXIMA),
            angulo = angulo,
        )
    }

    private fun fuenteSkia(capa: CapaTexto, anchoLienzo: Float): Font = Font(
        typeface(capa.fuente),
        (capa.transform.escala * anchoLienzo).coerceAtLeast(1f),
    ).also {
        it.isEmboldened = capa.fuente.negrita && capa.fuente.archivo != null
    }

    private fun renglones(capa: CapaTexto, anchoLienzo: Float): Renglones {
        val font = fuenteSkia(capa, anchoLienzo)
        // An empty text and empty lines become a single space, so blank lines still occupy a full
        // line height in the box.
        val lineas = capa.texto.ifEmpty { " " }.split('\n').map { TextLine.make(it.ifEmpty { " " }, font) }
        val m = font.metrics
        // Skia's ascent is negative. So descent minus ascent is the line height, and -ascent is
        // the baseline offset from the top of a line.
        val alturaLinea = m.descent - m.ascent
        return Renglones(lineas, lineas.maxOf { it.width }, alturaLinea * lineas.size, alturaLinea, -m.ascent)
    }

    private fun relleno(capa: CapaTexto, anchoLienzo: Float): Pair<Float, Float> {
        // Padding applies only to the ETIQUETA style and scales with the font size. A 108 px font
        // gives 48.6 horizontally and 27 vertically.
        if (capa.estilo != EstiloTexto.ETIQUETA) return 0f to 0f
        val t = capa.transform.escala * anchoLienzo
        return t * RELLENO_ETIQUETA_X to t * RELLENO_ETIQUETA_Y
    }

    fun caja(capa: CapaTexto, anchoLienzo: Float): Pair<Float, Float> {
        val r = renglones(capa, anchoLienzo)
        val (px, py) = relleno(capa, anchoLienzo)
        return r.ancho + px * 2 to r.alto + py * 2
    }

    /**
     * Moves the point into layer-centred coordinates, then rotates it by the negated angle to undo
     * the layer rotation. The result is tested against half the padded box plus holgura on each
     * axis.
     */
    fun contiene(capa: CapaTexto, anchoLienzo: Float, altoLienzo: Float, x: Float, y: Float, holgura: Float): Boolean {
        val (w, h) = caja(capa, anchoLienzo)
        val dx = x - capa.transform.centroX * anchoLienzo
        val dy = y - capa.transform.centroY * altoLienzo
        val rad = -capa.transform.angulo * PI / 180.0
        val lx = dx * cos(rad) - dy * sin(rad)
        val ly = dx * sin(rad) + dy * cos(rad)
        return abs(lx) <= w / 2 + holgura && abs(ly) <= h / 2 + holgura
    }

    fun dibujar(canvas: Canvas, capa: CapaTexto, anchoLienzo: Float, altoLienzo: Float) {
        // Blank text paints nothing, but caja still measures it as a space, so it remains
        // hittable.
        if (capa.texto.isBlank()) return
        val r = renglones(capa, anchoLienzo)
        val t = capa.transform.escala * anchoLienzo
        // save and restore isolate the transform. The canvas moves to the centre, rotates about
        // it, then shifts so the box centre sits on the pivot.
        canvas.save()
        canvas.translate(capa.transform.centroX * anchoLienzo, capa.transform.centroY * altoLienzo)
        canvas.rotate(capa.transform.angulo)
        canvas.translate(-r.ancho / 2f, -r.alto / 2f)
        val paint = Paint().apply { isAntiAlias = true }
        when (capa.estilo) {
            EstiloTexto.SIMPLE -> {
                paint.color = capa.color
                r.lineas.dibujarLineas(r, capa, canvas, paint)
            }
            EstiloTexto.CONTORNO -> {
                // The contrasting stroke is drawn first, then the fill over it, so only the outer
                // half of the stroke stays visible.
                r.lineas.dibujarLineas(
                    r, capa, canvas,
                    Paint().apply {
                        isAntiAlias = true
                        mode = PaintMode.STROKE
                        strokeJoin = PaintStrokeJoin.ROUND
                        strokeWidth = t * GROSOR_CONTORNO
                        color = contraste(capa.color)
                    },
                )
                paint.color = capa.color
                r.lineas.dibujarLineas(r, capa, canvas, paint)
            }
            EstiloTexto.SOMBRA -> {
                // The blur sigma is half the spread, and the shadow is offset only downward.
                val sigma = t * DIFUSION_SOMBRA / 2f
                paint.color = capa.color
                paint.imageFilter = ImageFilter.makeDropShadow(0f, t * CAIDA_SOMBRA, sigma, sigma, COLOR_SOMBRA)
                r.lineas.dibujarLineas(r, capa, canvas, paint)
            }
            EstiloTexto.ETIQUETA -> {
                val (px, py) = relleno(capa, anchoLienzo)
                val radio = t * RADIO_ETIQUETA
                // The rounded rectangle extends past the text box by the padding, and the text on
                // it uses the contrasting colour.
                canvas.drawRRect(
                    RRect.makeLTRB(-px, -py, r.ancho + px, r.alto + py, radio),
                    Paint().apply {
                        isAntiAlias = true
                        color = capa.color
                    },
                )
                paint.color = contraste(capa.color)
                r.lineas.dibujarLineas(r, capa, canvas, paint)
            }
        }
        canvas.restore()
    }

    fun dibujarTodas(canvas: Canvas, textos: List<CapaTexto>, anchoLienzo: Float, altoLienzo: Float) {
        textos.forEach { dibujar(canvas, it, anchoLienzo, altoLienzo) }
    }

    private fun List<TextLine>.dibujarLineas(r: Renglones, capa: CapaTexto, canvas: Canvas, paint: Paint) {
        forEachIndexed { i, linea ->
            val x = when (capa.alineacion) {
                AlineacionTexto.IZQUIERDA -> 0f
                AlineacionTexto.CENTRO -> (r.ancho - linea.width) / 2f
                AlineacionTexto.DERECHA -> r.ancho - linea.width
            }
            // The baseline of line i sits i line heights down, plus the ascent from the top.
            canvas.drawTextLine(linea, x, i * r.alturaLinea + r.ascenso, paint)
        }
    }
}
