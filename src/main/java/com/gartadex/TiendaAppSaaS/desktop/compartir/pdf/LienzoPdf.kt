/*
 * Draws on one new page that it adds to a PDFBox document, writing every drawing call into a
 * single content stream that stays open until close. Callers give top-origin coordinates, and yPdf
 * flips each y to PDF's bottom-origin space. Text is cleaned and measured with FuentesPdf before
 * it is placed. close must be called after the last drawing call and before the document is saved.
 */
package com.gartadex.TiendaAppSaaS.desktop.compartir.pdf

import java.awt.Color
import java.awt.image.BufferedImage

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState
import org.apache.pdfbox.util.Matrix

/**
 * Lienzo de dibujo sobre una página PDF. Las coordenadas se dan en el sistema
 * origen-arriba (Y crece hacia abajo); la conversión a la Y origen-abajo de
 * PDFBox se hace aquí.
 */
class LienzoPdf(
    doc: PDDocument,
    private val ancho: Float,
    private val alto: Float,
    val fuentes: FuentesPdf,
) : AutoCloseable {

    /**
     * Kept so that imagen can create image objects inside the same document.
     */
    private val documento: PDDocument = doc
    private val contentStream: PDPageContentStream

    /**
     * The page takes its size from ancho and alto, and the stream is opened at once, so every
     * drawing call writes to this page.
     */
    init {
        val page = PDPage(PDRectangle(ancho, alto))
        doc.addPage(page)
        contentStream = PDPageContentStream(doc, page)
    }

    /**
     * With alto 800, a y of 100 measured from the top becomes 700 measured from the bottom.
     */
    private fun yPdf(y: Float): Float = alto - y

    /**
     * Text and filled shapes use the fill color; borders and lines use the stroke color.
     */
    private fun color(c: Color, relleno: Boolean) {
        if (relleno) contentStream.setNonStrokingColor(c) else contentStream.setStrokingColor(c)
    }

    // ── Texto (y = línea base) ────────────────────────────────────────────────

    fun texto(
        x: Float, y: Float, s: String, size: Float,
        bold: Boolean = false, align: Alinear = Alinear.IZQ, color: Color = Color.BLACK,
    ) {
        // Returns before a text object is opened, so nothing at all is written for an empty
        // string.
        if (s.isEmpty()) return
        val limpio = fuentes.limpiar(s, bold)
        // Measured on the cleaned text, so alignment matches the characters that are shown.
        val w = fuentes.medir(limpio, size, bold)
        val x0 = when (align) {
            Alinear.IZQ -> x
            // With x 100 and a width of 40, CENTRO starts the text at 80 and DER starts it at 60.
            Alinear.CENTRO -> x - w / 2f
            Alinear.DER -> x - w
        }
        contentStream.beginText()
        contentStream.setFont(fuentes.de(bold), size)
        color(color, relleno = true)
        contentStream.newLineAtOffset(x0, yPdf(y))
        contentStream.showText(limpio)
        contentStream.endText()
    }

    // ── Rectángulos / líneas ──────────────────────────────────────────────────

    fun rectRelleno(l: Float, t: Float, r: Float, b: Float, c: Color) {
        color(c, relleno = true)
        // PDF rectangles are anchored at their lower-left corner, so the bottom edge b is flipped
        // and the height is b - t. With alto 800, t 100 and b 150, the rectangle starts at y 650
        // and is 50 high.
        contentStream.addRect(l, yPdf(b), r - l, b - t)
        contentStream.fill()
    }

    fun rectBorde(l: Float, t: Float, r: Float, b: Float, grosor: Float, c: Color = Color.BLACK) {
        color(c, relleno = false)
        contentStream.setLineWidth(grosor)
        contentStream.addRect(l, yPdf(b), r - l, b - t)
        contentStream.stroke()
    }

    /** Rectángulo relleno con esquinas redondeadas de radio [radio], en el sistema origen-arriba. */
    fun rectRedondeado(l: Float, t: Float, r: Float, b: Float, radio: Float, c: Color) {
        val k = 0.5523f * radio // handle cúbico para aproximar un cuarto de círculo
        val y0 = yPdf(b) // borde inferior en coordenadas PDF
        val y1 = yPdf(t) // borde superior en coordenadas PDF
        color(c, relleno = true)
        // The path goes around from the bottom edge: each straight edge stops radio short of a
        // corner, and a Bézier curve turns that corner.
        contentStream.moveTo(l + radio, y0)
        contentStream.lineTo(r - radio, y0)
        contentStream.curveTo(r - radio + k, y0, r, y0 + radio - k, r, y0 + radio)
        contentStream.lineTo(r, y1 - radio)
        contentStream.curveTo(r, y1 - radio + k, r - radio + k, y1, r - radio, y1)
        contentStream.lineTo(l + radio, y1)
        contentStream.curveTo(l + radio - k, y1, l, y1 - radio + k, l, y1 - radio)
        contentStream.lineTo(l, y0 + radio)
        contentStream.curveTo(l, y0 + radio - k, l + radio - k, y0, l + radio, y0)
        contentStream.closePath()
        contentStream.fill()
    }

    fun linea(
        x1: Float, y1: Float, x2: Float, y2: Float, grosor: Float,
        c: Color = Color.BLACK, guiones: FloatArray? = null,
    ) {
        color(c, relleno = false)
        contentStream.setLineWidth(grosor)
        // A null pattern sets an empty dash array, which means a solid line.
        contentStream.setLineDashPattern(guiones ?: floatArrayOf(), 0f)
        contentStream.moveTo(x1, yPdf(y1))
        contentStream.lineTo(x2, yPdf(y2))
        contentStream.stroke()
        // The dash pattern stays set in the stream, so it is cleared after a dashed line to keep
        // later strokes solid.
        if (guiones != null) contentStream.setLineDashPattern(floatArrayOf(), 0f)
    }

    // ── Imágenes / texto girado ───────────────────────────────────────────────

    fun imagen(img: BufferedImage, l: Float, t: Float, r: Float, b: Float) {
        // Each call embeds a new lossless image object, so drawing the same image twice stores it
        // twice.
        val pd = LosslessFactory.createFromImage(documento, img)
        contentStream.drawImage(pd, l, yPdf(b), r - l, b - t)
    }

    /**
     * Texto en negrita girado [grados] alrededor de (cx, cy). Cada línea se dibuja
     * centrada horizontalmente en ese punto y se escalona hacia abajo su
     * [Triple.third]. Respeta la transparencia con un ExtGState.
     */
    fun textoGirado(
        cx: Float, cy: Float, grados: Float, alpha: Int,
        lineas: List<Triple<String, Float, Float>>, c: Color,
    ) {
        // Saving and restoring the graphics state keeps the alpha and the rotation from affecting
        // later drawing calls.
        contentStream.saveGraphicsState()
        val gs = PDExtendedGraphicsState()
        // Alpha goes from the 0–255 range to 0–1, so 128 gives about 0.5. Only the fill alpha is
        // set, and that is what text uses.
        gs.nonStrokingAlphaConstant = alpha / 255f
        contentStream.setGraphicsStateParameters(gs)

        val pdfCY = yPdf(cy)
        // The rotation is built around (cx, pdfCY), so that point becomes the local origin. The
        // angle is negated so that a positive grados turns the text clockwise on the page.
        contentStream.transform(Matrix.getRotateInstance(Math.toRadians(-grados.toDouble()), cx, pdfCY))
        for ((s, size, dy) in lineas) {
            val limpio = fuentes.limpiar(s, bold = true)
            val w = fuentes.medir(limpio, size, bold = true)
            contentStream.beginText()
            contentStream.setFont(fuentes.negrita, size)
            contentStream.setNonStrokingColor(c)
            // Offsets are relative to the rotated center. -w/2 centers each line, and -dy moves it
            // down, so lines with a larger third value sit lower.
            contentStream.newLineAtOffset(-w / 2f, -dy)
            contentStream.showText(limpio)
            contentStream.endText()
        }
        contentStream.restoreGraphicsState()
    }

    /**
     * Only the content stream is closed; the document stays open and is still the caller's to save
     * and close.
     */
    override fun close() {
        contentStream.close()
    }
}
