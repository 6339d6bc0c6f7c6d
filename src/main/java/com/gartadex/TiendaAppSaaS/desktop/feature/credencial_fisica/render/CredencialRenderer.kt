/*
 * Turns a badge layout into an ARGB image by scaling each element's relative 0..1 box to pixels on
 * the canvas. renderLayout converts the card's millimetre size to pixels at a given dpi and hands
 * off to renderLayoutPx. renderLayoutPx paints a white background, then the top and bottom bands,
 * then each visible element, then an optional border, so each later step draws over the earlier
 * ones. dibujarElemento picks the photo, image, QR or text helper by element type. The helpers
 * change the shared Graphics2D's colour, font and stroke and leave them changed, but they restore
 * the clip and the antialiasing hint; one cached QR matrix is shared across calls.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.render

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialContenido
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialLayout
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.ElementoCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.FormaFoto
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.TipoElementoCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.render.FuentesEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.AlineacionTexto
import java.awt.BasicStroke
import java.awt.Color
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.Shape
import java.awt.geom.Ellipse2D
import java.awt.geom.RoundRectangle2D
import java.awt.image.BufferedImage
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Renderiza una credencial física a [BufferedImage].
 *
 * Las coordenadas del layout son relativas (x/y/ancho/alto en 0..1) y se
 * escalan a píxeles del lienzo. Dibuja fondo, bandas, elementos y borde.
 */
object CredencialRenderer {

    /** Resolución por defecto de la hoja. */
    const val DPI_HOJA = 600

    /**
     * Packed ARGB int whose high byte is alpha; this default is opaque, so bands and borders drawn
     * with it are visible.
     */
    private const val COLOR_DEFECTO = 0xFF6650A4.toInt()

    /** Último QR construido (se regenera sólo si cambia contenido o tamaño). */
    private var ultimoQr: Triple<String, Int, BitMatrix>? = null

    /** Renderiza a la resolución indicada en dpi. */
    fun renderLayout(
        contenido: CredencialContenido,
        layout: CredencialLayout,
        dpi: Int = DPI_HOJA,
        colorPrimario: Int = COLOR_DEFECTO,
    ): BufferedImage = renderLayoutPx(
        contenido, layout,
        mmToPx(layout.tamano.anchoMm, dpi),
        mmToPx(layout.tamano.altoMm, dpi),
        colorPrimario,
    )

    /** Renderiza a un tamaño dado en píxeles. */
    fun renderLayoutPx(
        contenido: CredencialContenido,
        layout: CredencialLayout,
        widthPx: Int,
        heightPx: Int,
        colorPrimario: Int = COLOR_DEFECTO,
    ): BufferedImage {
        // BufferedImage rejects zero or negative sizes, so a widthPx of 0 gives a 1-pixel-wide
        // image instead of an exception.
        val w = widthPx.coerceAtLeast(1)
        val h = heightPx.coerceAtLeast(1)
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        val g = img.createGraphics()
        // The finally block disposes the Graphics2D even if an element helper throws; the image is
        // returned only when drawing completes.
        try {
            // These hints apply to everything drawn later; dibujarQr turns antialiasing off for
            // the QR only and then restores the value set here.
            calidad(g)
            g.color = Color.WHITE
            // TYPE_INT_ARGB starts fully transparent, so the whole canvas is filled white before
            // anything else.
            g.fillRect(0, 0, w, h)

            // Bandas superior e inferior (sólo si el color no es transparente).
            val colorBanda = layout.colorBanda ?: colorPrimario
            // A null layout.colorBanda falls back to colorPrimario; ushr 24 extracts alpha, and an
            // alpha of 0 (e.g. 0x00FF0000) skips both bands, as dibujarElemento also does for
            // BANDA elements.
            val pintaBanda = colorBanda ushr 24 != 0
            // bandaSuperiorRel is a fraction of the height: h = 1000 and 0.15 give a 150-pixel
            // strip at the top.
            if (pintaBanda && layout.bandaSuperiorRel > 0f) {
                g.color = Color(colorBanda, true)
                g.fill(
                    java.awt.geom.Rectangle2D.Float(
                        0f, 0f, w.toFloat(), layout.bandaSuperiorRel * h,
                    ),
                )
            }
            if (pintaBanda && layout.bandaInferiorRel > 0f) {
                g.color = Color(colorBanda, true)
                // h = 1000 with bandaInferiorRel 0.2 gives top = 800, a 200-pixel strip that
                // reaches the bottom edge.
                val top = h - layout.bandaInferiorRel * h
                g.fill(java.awt.geom.Rectangle2D.Float(0f, top, w.toFloat(), h - top))
            }

            // Orden: las bandas primero; el resto conserva su orden (orden estable).
            val ordenados = layout.elementos.sortedBy { if (it.tipo == TipoElementoCredencial.BANDA) 0 else 1 }
            // Elements are sorted so that BANDA elements come first; sortedBy is stable, so the
            // other elements keep their list order, and later ones paint over earlier ones.
            for (elem in ordenados) {
                if (!elem.visible) continue
                val e = elem.coercedEnLienzo()
                // Relative sizes multiply the canvas size: ancho 0.5 on w = 1200 gives a 600-pixel
                // box.
                val boxW = e.ancho * w
                val boxH = e.alto * h
                // Boxes under one pixel on either side are skipped, which also keeps boxH away
                // from zero in the aspect ratios and the font-size search.
                if (boxW < 1f || boxH < 1f) continue
                dibujarElemento(g, contenido, e, e.x * w, e.y * h, boxW, boxH, colorPrimario, colorBanda)
            }

            if (layout.mostrarBorde) {
                // Thickness is 0.6% of the shorter side with a 2-pixel floor: for 1000x600 it is
                // 600 * 0.006 = 3.6.
                val grosor = max(2f, min(w, h) * 0.006f)
                g.color = Color(colorPrimario, true)
                g.stroke = BasicStroke(grosor)
                // A stroke is centred on its path, so insetting by half the width and shrinking
                // the rectangle by the full width keeps every edge of the border inside the image.
                val inset = grosor / 2f
                g.draw(
                    java.awt.geom.Rectangle2D.Float(
                        inset, inset, w - grosor, h - grosor,
                    ),
                )
            }
        } finally {
            g.dispose()
        }
        return img
    }

    // ---------------- elementos ----------------

    fun dibujarElemento(
        g: Graphics2D, contenido: CredencialContenido, e: ElementoCredencial,
        left: Float, top: Float, boxW: Float, boxH: Float,
        colorPrimario: Int, colorBanda: Int,
    ) {
        // Each type chooses one helper and one field of contenido; all text types share
        // dibujarTexto and differ only in the string they pass.
        when (e.tipo) {
            TipoElementoCredencial.BANDA -> {
                // BANDA elements use the layout's band colour rather than a colour of their own,
                // and they follow the same transparency rule.
                if (colorBanda ushr 24 == 0) return // transparente
                g.color = Color(colorBanda, true)
                g.fill(java.awt.geom.Rectangle2D.Float(left, top, boxW, boxH))
            }

            TipoElementoCredencial.FOTO ->
                dibujarFoto(g, contenido, e, left, top, boxW, boxH, colorPrimario)

            TipoElementoCredencial.EMPRESA_LOGO ->
                dibujarImagen(g, contenido.logo, e, left, top, boxW, boxH)

            TipoElementoCredencial.QR ->
                dibujarQr(g, contenido.qrContent, left, top, boxW, boxH)

            TipoElementoCredencial.NOMBRE ->
                dibujarTexto(g, contenido.nombre, e, left, top, boxW, boxH)

            TipoElementoCredencial.CARGO ->
                dibujarTexto(g, contenido.cargo, e, left, top, boxW, boxH)

            TipoElementoCredencial.DEPARTAMENTO ->
                dibujarTexto(g, contenido.departamento, e, left, top, boxW, boxH)

            TipoElementoCredencial.ROL ->
                dibujarTexto(g, contenido.rol, e, left, top, boxW, boxH)

            TipoElementoCredencial.CODIGO ->
                dibujarTexto(g, contenido.codigo, e, left, top, boxW, boxH)

            TipoElementoCredencial.EMPRESA_NOMBRE ->
                dibujarTexto(g, contenido.empresaNombre, e, left, top, boxW, boxH)

            TipoElementoCredencial.FECHA ->
                dibujarTexto(g, contenido.fechaGeneracion, e, left, top, boxW, boxH)

            TipoElementoCredencial.TEXTO_LIBRE ->
                dibujarTexto(g, contenido.textoLibre, e, left, top, boxW, boxH)
        }
    }

    /**
     * Gives the outline and clip for photo-style elements: a circle whose diameter is the shorter
     * side, centred in the box, or otherwise a rounded rectangle.
     */
    private fun forma(e: ElementoCredencial, left: Float, top: Float, boxW: Float, boxH: Float): Shape =
        if (e.formaFoto == FormaFoto.CIRCULO) {
            val d = min(boxW, boxH)
            Ellipse2D.Float(left + boxW / 2f - d / 2f, top + boxH / 2f - d / 2f, d, d)
        } else {
            // Both arcs are 20% of the box width, so the corner radius is 10%: boxW 300 gives arcs
            // of 60.
            RoundRectangle2D.Float(left, top, boxW, boxH, boxW * 0.1f * 2, boxW * 0.1f * 2)
        }

    /**
     * Takes one of three paths, in priority order: logo in the avatar, then the photo, then a
     * placeholder with initials; each path draws the outline.
     */
    private fun dibujarFoto(
        g: Graphics2D, contenido: CredencialContenido, e: ElementoCredencial,
        left: Float, top: Float, boxW: Float, boxH: Float, colorPrimario: Int,
    ) {
        val clip = forma(e, left, top, boxW, boxH)
        // The outline stroke is 2% of the box width with a floor of 2: boxW 400 gives 8.
        val borde = BasicStroke(max(2f, boxW * 0.02f))

        // Fondo blanco opcional.
        if (e.fondoClaro) {
            // The white fill goes under the shape before whichever path follows.
            g.color = Color.WHITE
            g.fill(clip)
        }

        // Logo dentro de la forma de la foto.
        val logo = contenido.logo
        // When logoEnAvatar is set and a logo exists, the photo is never drawn.
        if (e.logoEnAvatar && logo != null) {
            // g.clip(shape) intersects with the current clip instead of replacing it, so the old
            // clip is saved and put back.
            val previo = g.clip
            g.clip(clip)
            g.color = Color.WHITE
            g.fill(clip)
            // The padding is 12% of the shorter side on every edge: a 200x200 box gives 24, so the
            // logo fits into 152x152.
            val pad = min(boxW, boxH) * 0.12f
            dibujarAjustada(g, logo, left + pad, top + pad, boxW - 2 * pad, boxH - 2 * pad)
            // The clip is restored before the outline so the stroke is not cut in half by the
            // shape.
            g.clip = previo
            borde(g, clip, colorPrimario, borde)
            return
        }

        val foto = contenido.foto
        if (foto != null) {
            val previo = g.clip
            g.clip(clip)
            // The photo covers the whole box, and the clip trims it to the circle or rounded
            // rectangle.
            dibujarCubriendo(g, foto, left, top, boxW, boxH)
            g.clip = previo
            borde(g, clip, colorPrimario, borde)
            return
        }

        // Placeholder: fondo del color primario suave + iniciales.
        g.color = Color((colorPrimario and 0x00FFFFFF) or (0x22 shl 24), true)
        // The fill keeps the primary RGB but replaces its alpha with 0x22, giving a faint tint.
        g.fill(clip)
        borde(g, clip, colorPrimario, borde)

        val radio = min(boxW, boxH) / 2f
        g.color = Color(colorPrimario, true)
        // The font size is 90% of the radius: a 200-pixel box gives a radius of 100 and a size of
        // 90.
        g.font = FuentesEtiqueta.font(e.fuente, true, radio * 0.9f)
        val ini = contenido.iniciales.ifBlank { "?" }
        // The glyphs' visual bounds are used instead of ascent and descent, so subtracting centerX
        // and centerY puts the visible ink itself at the box centre.
        val bounds = g.font.createGlyphVector(g.fontRenderContext, ini).visualBounds
        g.drawString(
            ini,
            (left + boxW / 2f - bounds.centerX).toFloat(),
            (top + boxH / 2f - bounds.centerY).toFloat(),
        )
    }

    /** Imagen (logo) centrada, escalada sin deformar. */
    private fun dibujarImagen(
        g: Graphics2D, imagen: BufferedImage?, e: ElementoCredencial,
        left: Float, top: Float, boxW: Float, boxH: Float,
    ) {
        if (imagen == null) return
        // Circular elements are cropped to fill the circle; any other shape is fitted whole, with
        // empty margins and no clip.
        if (e.formaFoto == FormaFoto.CIRCULO) {
            val previo = g.clip
            g.clip(forma(e, left, top, boxW, boxH))
            dibujarCubriendo(g, imagen, left, top, boxW, boxH)
            g.clip = previo
        } else {
            dibujarAjustada(g, imagen, left, top, boxW, boxH)
        }
    }

    private fun dibujarQr(g: Graphics2D, data: String, left: Float, top: Float, boxW: Float, boxH: Float) {
        if (data.isBlank()) return
        // The requested side is the shorter box side, truncated to an int.
        val size = min(boxW, boxH).toInt().coerceAtLeast(1)
        // An encoding failure returns null and the QR is silently skipped; ZXing can return a
        // matrix larger than requested, so centring uses the matrix's own size.
        val matrix = matrizQr(data, size) ?: return
        // The offsets are rounded so that every cell lands on a whole pixel.
        val x0 = (left + (boxW - matrix.width) / 2f).roundToInt()
        val y0 = (top + (boxH - matrix.height) / 2f).roundToInt()
        // Cuadrícula exacta en positivo, sin antialiasing.
        val prev = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING)
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF)
        g.color = Color.WHITE
        // White goes under the whole matrix, including its one-module margin from the MARGIN hint.
        g.fillRect(x0, y0, matrix.width, matrix.height)
        g.color = Color.BLACK
        var y = 0
        while (y < matrix.height) {
            var x = 0
            while (x < matrix.width) {
                // A run of consecutive dark cells becomes one 1-pixel-tall rectangle: dark cells
                // 3..7 give a single fillRect of width 5. The inner loop moves x past the run.
                if (matrix.get(x, y)) {
                    val ini = x
                    while (x < matrix.width && matrix.get(x, y)) x++
                    g.fillRect(x0 + ini, y0 + y, x - ini, 1)
                } else {
                    x++
                }
            }
            y++
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, prev)
    }

    @Synchronized
    private fun matrizQr(data: String, size: Int): BitMatrix? {
        // The cache hits only when both data and size match; any other pair re-encodes and
        // replaces the single entry, and @Synchronized keeps this check and the replacement
        // atomic.
        ultimoQr?.let { (d, s, m) -> if (d == data && s == size) return m }
        // runCatching turns any encoding exception into null, and a failed result is not cached.
        return runCatching {
            QRCodeWriter().encode(
                data, BarcodeFormat.QR_CODE, size, size,
                mapOf(EncodeHintType.MARGIN to 1),
            )
        }.getOrNull()?.also { ultimoQr = Triple(data, size, it) }
    }

    /**
     * Texto centrado verticalmente en su caja, partido por palabras y con el
     * mayor tamaño que cabe, escalado por el relleno del elemento.
     */
    private fun dibujarTexto(g: Graphics2D, texto: String, e: ElementoCredencial, left: Float, top: Float, boxW: Float, boxH: Float) {
        if (texto.isBlank()) return
        // The scale is clamped to 0.2..1 and applied after fitting, so it can only shrink text: a
        // fitted size of 40 at 0.5 gives 20.
        val escala = e.escalaTexto.coerceIn(0.2f, 1f)
        val tam = (ajustarTamano(g, texto, e, boxW, boxH) * escala).coerceAtLeast(1f)
        g.font = FuentesEtiqueta.font(e.fuente, e.negrita, tam)
        // A null colorTexto draws opaque black.
        g.color = Color(e.colorTexto ?: 0xFF000000.toInt(), true)
        val fm = g.fontMetrics
        // The text is wrapped again with the final font, because the scaled size can break lines
        // differently than during the search.
        val lineas = envolver(fm, texto, boxW)
        val altoLinea = fm.ascent + fm.descent
        // The first baseline is top plus half the unused height plus the ascent: top 100, boxH 120
        // and two lines of 30 give 100 + 30 + ascent.
        var base = top + (boxH - altoLinea * lineas.size) / 2f + fm.ascent
        lineas.forEach { linea ->
            val ancho = fm.stringWidth(linea)
            val x = when (e.alineacion) {
                AlineacionTexto.IZQUIERDA -> left
                AlineacionTexto.CENTRO -> left + (boxW - ancho) / 2f
                AlineacionTexto.DERECHA -> left + boxW - ancho
            }
            g.drawString(linea, x, base)
            base += altoLinea
        }
    }

    /** Mayor tamaño (búsqueda binaria) que encuadra la caja con wrap. */
    private fun ajustarTamano(g: Graphics2D, texto: String, e: ElementoCredencial, boxW: Float, boxH: Float): Float {
        // The search runs from 1 to boxH, and sixteen halvings narrow it to about (boxH - 1) /
        // 65536. lo only moves to sizes that fit, so it stays at 1 when nothing fits.
        var lo = 1f
        var hi = boxH.coerceAtLeast(1f)
        repeat(16) {
            val mid = (lo + hi) / 2f
            val fm = g.getFontMetrics(FuentesEtiqueta.font(e.fuente, e.negrita, mid))
            val lineas = envolver(fm, texto, boxW)
            val alto = (fm.ascent + fm.descent) * lineas.size
            // Width is checked too, because a single word wider than boxW stays alone on its line
            // without ever making the height too large.
            val cabe = alto <= boxH && lineas.maxOf { fm.stringWidth(it) } <= boxW
            if (cabe) lo = mid else hi = mid
        }
        return lo
    }

    /** Parte el texto por palabras según el ancho medido con la fuente. */
    private fun envolver(fm: FontMetrics, texto: String, boxW: Float): List<String> {
        // The text is trimmed and split on runs of whitespace, and empty pieces are dropped.
        val palabras = texto.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        // Returning the text as one line keeps maxOf in ajustarTamano from failing on an empty
        // list.
        if (palabras.isEmpty()) return listOf(texto)
        val lineas = mutableListOf<String>()
        var actual = palabras[0]
        for (i in 1 until palabras.size) {
            val candidata = "$actual ${palabras[i]}"
            // Words are joined greedily while the line fits; a line's first word is never broken,
            // even when it is wider than boxW.
            if (fm.stringWidth(candidata) <= boxW) actual = candidata
            else { lineas += actual; actual = palabras[i] }
        }
        lineas += actual
        return lineas
    }

    // ---------------- imágenes ----------------

    private fun dibujarCubriendo(g: Graphics2D, img: BufferedImage, left: Float, top: Float, boxW: Float, boxH: Float) {
        val boxAspect = boxW / boxH
        val imgAspect = img.width.toFloat() / img.height
        val sx: Int; val sy: Int; val sw: Int; val sh: Int
        // A wider image keeps its full height and takes a centred strip of height * boxAspect: a
        // 1000x500 image in a square box gives nw 500 and sx 250.
        if (imgAspect > boxAspect) {
            val nw = (img.height * boxAspect).toInt().coerceIn(1, img.width)
            sx = (img.width - nw) / 2; sy = 0; sw = nw; sh = img.height
        } else {
            // Otherwise the full width is kept and a centred band of rows is taken.
            val nh = (img.width / boxAspect).toInt().coerceIn(1, img.height)
            sx = 0; sy = (img.height - nh) / 2; sw = img.width; sh = nh
        }
        // Passing both destination and source corners scales the cropped region exactly onto the
        // box.
        g.drawImage(
            img,
            left.roundToInt(), top.roundToInt(), (left + boxW).roundToInt(), (top + boxH).roundToInt(),
            sx, sy, sx + sw, sy + sh, null,
        )
    }

    private fun dibujarAjustada(g: Graphics2D, img: BufferedImage, left: Float, top: Float, boxW: Float, boxH: Float) {
        val imgAspect = img.width.toFloat() / img.height
        // The image fits inside the box without cropping: 400x200 in a 100x100 box becomes 100x50,
        // drawn 25 pixels down.
        val (dw, dh) = if (imgAspect > boxW / boxH) {
            boxW to (boxW / imgAspect)
        } else {
            (boxH * imgAspect) to boxH
        }
        val x = left + (boxW - dw) / 2f
        val y = top + (boxH - dh) / 2f
        g.drawImage(img, x.roundToInt(), y.roundToInt(), dw.roundToInt(), dh.roundToInt(), null)
    }

    /**
     * The colour and stroke set here stay on the Graphics2D for whatever is drawn next.
     */
    private fun borde(g: Graphics2D, clip: Shape, colorPrimario: Int, borde: BasicStroke) {
        g.color = Color(colorPrimario, true)
        g.stroke = borde
        g.draw(clip)
    }

    private fun calidad(g: Graphics2D) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC)
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON)
    }

    /** MM → PX (mínimo 1). */
    fun mmToPx(mm: Double, dpi: Int): Int = (mm / 25.4 * dpi).roundToInt().coerceAtLeast(1)
}
