/*
 * Renders a label layout into an RGB image. The public entry points turn a millimetre size and a
 * dpi into pixel dimensions, and all of them end in renderLayoutPx. That method paints a white
 * background, then draws each visible element in list order, so later elements paint over earlier
 * ones. Each element's fractional box is scaled to pixels and sent by type either to text drawing,
 * which searches for the largest font that fits with word wrapping, or to barcode drawing through
 * ZXing. One Graphics2D is shared by all elements, so each drawing step sets its own color and
 * font, and the barcode step restores the antialiasing it turns off.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.render

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaContenido
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.AlineacionTexto
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.ElementoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.TipoElementoEtiqueta
import java.awt.Color
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Dibuja una etiqueta en píxeles reales en un [BufferedImage] según un
 * [PlantillaLayout], cuyos elementos se posicionan en fracciones del lienzo
 * (independiente del dpi de salida).
 *
 * Cada elemento ocupa un cuadro fijo: el texto/código se ACHICA hasta caber en
 * ese cuadro sin solaparse con los demás. [renderLayoutPx] compone la imagen;
 * [renderLayout] la genera a un dpi fijo; [renderLayoutConAnchoMin]
 * calcula el dpi para un ancho mínimo. Código de barras con ZXing, puro.
 */
object EtiquetaRenderer {

    /** Resolución estándar para impresoras térmicas. */
    const val DPI_TERMICA = 203

    /** Resolución para hojas. */
    const val DPI_HOJA = 300

    /** Imagen lista para imprimir a [dpi]. */
    fun renderLayout(
        contenido: EtiquetaContenido,
        layout: PlantillaLayout,
        tamano: TamanoEtiqueta,
        dpi: Int = DPI_HOJA,
    ): BufferedImage =
        renderLayoutPx(contenido, layout, mmToPx(tamano.anchoMm, dpi), mmToPx(tamano.altoMm, dpi))

    /**
     * Imagen a ANCHO mínimo de píxeles.
     * Calcula el dpi (entre 150 y 600) para que el ancho de salida alcance
     * [minAnchoPx], manteniendo las proporciones en mm de la etiqueta.
     */
    fun renderLayoutConAnchoMin(
        contenido: EtiquetaContenido,
        layout: PlantillaLayout,
        tamano: TamanoEtiqueta,
        minAnchoPx: Int,
    ): BufferedImage {
        // The 0.1-inch floor keeps the division finite for zero or tiny widths. Example: 50 mm is
        // about 1.969 in, and minAnchoPx 800 gives ceil(406.4) = 407 dpi. A request for 2000 px
        // would need 1016 dpi, which is clamped to 600, so the output is then narrower than
        // minAnchoPx.
        val anchoIn = (tamano.anchoMm / 25.4).coerceAtLeast(0.1)
        val dpi = ceil(minAnchoPx / anchoIn).toInt().coerceIn(150, 600)
        return renderLayout(contenido, layout, tamano, dpi)
    }

    /** mm → píxeles a [dpi], piso 1px. */
    fun mmToPx(mm: Double, dpi: Int): Int =
        (mm / 25.4 * dpi).roundToInt().coerceAtLeast(1)

    /**
     * Compone la etiqueta (fondo blanco + elementos visibles) al tamaño en
     * píxeles indicado.
     */
    fun renderLayoutPx(
        contenido: EtiquetaContenido,
        layout: PlantillaLayout,
        widthPx: Int,
        heightPx: Int,
    ): BufferedImage {
        // Both sizes are floored at 1 because BufferedImage rejects zero or negative dimensions.
        val w = widthPx.coerceAtLeast(1)
        val h = heightPx.coerceAtLeast(1)
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON)
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)

            // A new TYPE_INT_RGB image starts all black, so the background is filled white before
            // any element is drawn.
            g.color = Color.WHITE
            g.fillRect(0, 0, w, h)

            // List order is paint order, so an element later in the list covers any overlap with
            // earlier ones.
            for (el in layout.elementos) {
                if (!el.visible) continue
                val e = el.coercedEnLienzo()
                // Fractions are multiplied by the pixel size. Example: x = 0.25 and ancho = 0.5 on
                // w = 800 give left 200 and boxW 400.
                val boxW = e.ancho * w
                val boxH = e.alto * h
                // Boxes narrower or shorter than one pixel are skipped, so later code can rely on
                // boxW and boxH being at least 1.
                if (boxW < 1f || boxH < 1f) continue
                dibujarElemento(g, contenido, e, e.x * w, e.y * h, boxW, boxH)
            }
        } finally {
            g.dispose()
        }
        return image
    }

    // --- dibujo ---

    private fun dibujarElemento(
        g: Graphics2D,
        c: EtiquetaContenido,
        e: ElementoEtiqueta,
        left: Float,
        top: Float,
        boxW: Float,
        boxH: Float,
    ) = when (e.tipo) {
        TipoElementoEtiqueta.NOMBRE -> dibujarTexto(g, c.nombre, e, left, top, boxW, boxH)
        TipoElementoEtiqueta.PRECIO -> dibujarTexto(g, c.precio, e, left, top, boxW, boxH)
        // DIGITOS prints the barcode string as readable text, with the same fitting rules as any
        // other text.
        TipoElementoEtiqueta.DIGITOS -> dibujarTexto(g, c.codigoBarras, e, left, top, boxW, boxH)
        TipoElementoEtiqueta.UNIDAD_NOMBRE -> dibujarTexto(g, c.unidadNombre, e, left, top, boxW, boxH)
        TipoElementoEtiqueta.UNIDAD_ABREV -> dibujarTexto(g, c.unidadAbreviatura, e, left, top, boxW, boxH)
        TipoElementoEtiqueta.PRESENTACION -> dibujarTexto(g, c.nombrePresentacion, e, left, top, boxW, boxH)
        TipoElementoEtiqueta.TEXTO_LIBRE -> dibujarTexto(g, c.textoLibre, e, left, top, boxW, boxH)
        // The barcode branch ignores the element's font, bold, scale and alignment settings.
        TipoElementoEtiqueta.BARCODE -> dibujarBarcode(g, c.codigoBarras, left, top, boxW, boxH)
    }

    private fun dibujarTexto(
        g: Graphics2D,
        texto: String,
        e: ElementoEtiqueta,
        left: Float,
        top: Float,
        boxW: Float,
        boxH: Float,
    ) {
        if (texto.isBlank()) return
        // escalaTexto shrinks the fitted size and cannot enlarge it. Example: a fitted 40 px with
        // escala 0.5 gives 20 px, and escala 3 is clamped to 1.
        val relleno = e.escalaTexto.coerceIn(0.2f, 1f)
        val size = (ajustarTamano(g, texto, e, boxW, boxH) * relleno).coerceAtLeast(1f)
        g.font = FuentesEtiqueta.font(e.fuente, e.negrita, size)
        g.color = Color.BLACK
        val fm = g.fontMetrics
        // The text is wrapped again at the final size, since scaling down can let more words share
        // a line than at the fitted size.
        val lineas = envolver(fm, texto, boxW)
        val altoLinea = fm.ascent + fm.descent
        // The block of lines is centred vertically. Example: boxH 100, line height 30 and 2 lines
        // put the first baseline at top + 20 + ascent.
        var baseline = top + (boxH - altoLinea * lineas.size) / 2f + fm.ascent
        for (linea in lineas) {
            val ancho = fm.stringWidth(linea).toFloat()
            val x = when (e.alineacion) {
                AlineacionTexto.IZQUIERDA -> left
                AlineacionTexto.CENTRO -> left + (boxW - ancho) / 2f
                AlineacionTexto.DERECHA -> left + boxW - ancho
            }
            g.drawString(linea, x, baseline)
            baseline += altoLinea
        }
    }

    /** Mayor tamaño (px) que entra en el cuadro con envoltura y límite de altura. */
    private fun ajustarTamano(
        g: Graphics2D,
        texto: String,
        e: ElementoEtiqueta,
        boxW: Float,
        boxH: Float,
    ): Float {
        // This is a bisection between 1 px and the box height. Sixteen halvings narrow the range
        // to about boxH/65536. It returns lo, the largest size known to fit, or 1 when no size
        // fits.
        var lo = 1f
        var hi = boxH.coerceAtLeast(1f)
        repeat(16) {
            val mid = (lo + hi) / 2f
            val fm = g.getFontMetrics(FuentesEtiqueta.font(e.fuente, e.negrita, mid))
            val lineas = envolver(fm, texto, boxW)
            val alto = (fm.ascent + fm.descent) * lineas.size
            // Both height and widest line are checked, because a single word longer than boxW
            // stays whole on one line and can overflow even when the height fits.
            if (alto <= boxH && lineas.maxOf { fm.stringWidth(it) } <= boxW) lo = mid else hi = mid
        }
        return lo
    }

    /** Parte por palabras para que las líneas no excedan [boxW]. */
    private fun envolver(fm: FontMetrics, texto: String, boxW: Float): List<String> {
        // The text is split on runs of whitespace, so repeated spaces and line breaks collapse to
        // single spaces between words.
        val palabras = texto.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        // Text with no words comes back unchanged as one line, so callers always get at least one
        // line.
        if (palabras.isEmpty()) return listOf(texto)
        val lineas = mutableListOf<String>()
        var actual = palabras[0]
        for (i in 1 until palabras.size) {
            val candidata = "$actual ${palabras[i]}"
            // Wrapping is greedy: each word joins the current line while the combined width still
            // fits, otherwise it starts a new line.
            if (fm.stringWidth(candidata) <= boxW) {
                actual = candidata
            } else {
                lineas.add(actual)
                actual = palabras[i]
            }
        }
        lineas.add(actual)
        return lineas
    }

    private fun dibujarBarcode(
        g: Graphics2D,
        codigo: String,
        left: Float,
        top: Float,
        boxW: Float,
        boxH: Float,
    ) {
        if (codigo.isBlank()) return
        // A null matrix means encoding failed in every format, and then nothing is drawn.
        val matrix = matrizBarcode(codigo, boxW.toInt(), boxH.toInt()) ?: return
        // The matrix is centred in the box, since its size can differ from the requested width and
        // height.
        val x0 = (left + (boxW - matrix.width) / 2f).roundToInt()
        val y0 = (top + (boxH - matrix.height) / 2f).roundToInt()
        // Antialiasing is saved and switched off so bar edges stay sharp, then restored for the
        // elements drawn after.
        val aa = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING)
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF)
        g.color = Color.BLACK
        // Dibuja cada tramo continuo de barras de la primera fila como un rectángulo
        var x = 0
        // Only row 0 is read, since the rows of a 1D code repeat. Each run of set modules becomes
        // one full-height rectangle. Example: a row 0011100 gives a single rectangle 3 px wide
        // starting at x0 + 2.
        while (x < matrix.width) {
            if (!matrix.get(x, 0)) { x++; continue }
            val ini = x
            while (x < matrix.width && matrix.get(x, 0)) x++
            g.fillRect(x0 + ini, y0, x - ini, matrix.height)
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa)
    }

    private fun matrizBarcode(content: String, widthPx: Int, heightPx: Int): BitMatrix? {
        val w = widthPx.coerceAtLeast(1)
        val h = heightPx.coerceAtLeast(1)
        val soloDigitos = content.all { it.isDigit() }
        val formato = when {
            // The format is picked by digit count. If ZXing rejects the content for that format,
            // the recover step tries again as CODE_128.
            soloDigitos && content.length == 13 -> BarcodeFormat.EAN_13
            soloDigitos && content.length == 12 -> BarcodeFormat.UPC_A
            soloDigitos && content.length == 8 -> BarcodeFormat.EAN_8
            else -> BarcodeFormat.CODE_128
        }
        // MARGIN 2 asks ZXing for a 2-module quiet zone on each side of the bars.
        val hints = mapOf(EncodeHintType.MARGIN to 2)
        return runCatching { MultiFormatWriter().encode(content, formato, w, h, hints) }
            .recoverCatching { MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, w, h, hints) }
            .getOrNull()
    }
}
