/*
 * Lays out copies of one rendered credential image on PDF sheets and returns the PDF bytes wrapped
 * in a Result. The grid from EtiquetaLayoutCalculadora decides rows and columns per sheet. The
 * card is rasterized once, embedded once as a lossless image, and then drawn in every cell. Pages
 * are added until the requested number of copies has been placed.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.render

import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialContenido
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialLayout
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaLayoutCalculadora
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja

import java.awt.Color
import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory

/**
 * Genera un PDF con la credencial pegada en layout de hoja (reutiliza
 * [EtiquetaLayoutCalculadora] de Etiquetas). Cada celda es la imagen a 600 DPI
 * de [CredencialRenderer]; las guías de corte son líneas discontinuas tenues.
 * Toda la generación corre en [Dispatchers.Default].
 */
internal object CredencialPdfGenerator {

    /** Milímetros → puntos PDF. */
    private fun mmToPt(mm: Double): Float = (mm / 25.4 * 72.0).toFloat()

    /**
     * Runs on Dispatchers.Default, so callers may suspend on it from any thread.
     */
    suspend fun generar(
        contenido: CredencialContenido,
        layout: CredencialLayout,
        tamanoHoja: TamanoHoja,
        cantidad: Int,
        guiasCorte: Boolean,
        colorPrimario: Int,
    ): Result<ByteArray> = withContext(Dispatchers.Default) {
        // Any exception, including the check below, becomes Result.failure rather than being
        // thrown.
        runCatching {
            val tamano = layout.tamano
            val grid = EtiquetaLayoutCalculadora.calcular(
                tamanoHoja, tamano.anchoMm, tamano.altoMm, cantidad,
            )
            // If no card fits on a sheet, the countdown below never decreases, so without this
            // check the loop would add pages forever.
            check(grid.porHoja > 0) {
                "La credencial es más grande que el área imprimible de la hoja."
            }

            // Imagen de la credencial (alta resolución: 600 DPI al tamaño físico).
            val tarjeta = CredencialRenderer.renderLayout(contenido, layout, 600, colorPrimario)

            // For example, 25.4 mm gives 72 pt and 210 mm gives about 595.3 pt.
            val pageW = mmToPt(tamanoHoja.anchoMm)
            val pageH = mmToPt(tamanoHoja.altoMm)
            val margen = mmToPt(tamanoHoja.margenMm)
            val espacio = mmToPt(EtiquetaLayoutCalculadora.espacioMm())
            val cardW = mmToPt(tamano.anchoMm)
            val cardH = mmToPt(tamano.altoMm)

            PDDocument().use { doc ->
                val imagen = LosslessFactory.createFromImage(doc, tarjeta)
                // A quantity of zero or less still produces one card on one page.
                var restantes = cantidad.coerceAtLeast(1)

                // Each pass adds one page and fills the grid row by row, left to right.
                while (restantes > 0) {
                    val page = PDPage(PDRectangle(pageW, pageH))
                    doc.addPage(page)
                    PDPageContentStream(doc, page).use { cs ->
                        filas@ for (fila in 0 until grid.filas) {
                            for (col in 0 until grid.columnas) {
                                // Leaves both loops once every copy is placed, so the last page
                                // may be partly filled.
                                if (restantes <= 0) break@filas
                                val left = margen + col * (cardW + espacio)
                                val topAbajo = margen + fila * (cardH + espacio)
                                // The PDF origin is at the bottom left. With pageH 792, margen 20,
                                // cardH 150, espacio 5 and fila 1, topAbajo is 175 and y is 467.
                                val y = pageH - topAbajo - cardH

                                cs.drawImage(imagen, left, y, cardW, cardH)

                                // The guide is stroked after the image, so it is drawn on top of
                                // the card's edge.
                                if (guiasCorte) {
                                    cs.setStrokingColor(Color(205, 205, 205))
                                    cs.setLineWidth(0.5f)
                                    cs.setLineDashPattern(floatArrayOf(3.5f, 2.5f), 0f)
                                    cs.addRect(left, y, cardW, cardH)
                                    cs.stroke()
                                }
                                restantes--
                            }
                        }
                    }
                }

                // Saves while the document is still open, before use closes it.
                ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
            }
        }
    }
}
