/*
 * Turns one label design into a PDF of any number of pages. The label is rendered once, embedded
 * as a lossless image, and drawn repeatedly on a grid whose rows, columns and per-sheet count come
 * from EtiquetaLayoutCalculadora. Millimetre sizes are converted to points, and pages are added
 * until the requested count is placed. Optional cut guides are drawn as a box per label or as
 * lines from EtiquetaGuiasCorte.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.render

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EstiloGuiaCorte
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaContenido
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaGuiasCorte
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaLayoutCalculadora
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout

import java.awt.Color
import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory

object EtiquetaPdfGenerator {

    /**
     * Uses 25.4 mm and 72 points per inch, so 25.4 mm gives 72 pt and 50 mm gives about 141.7 pt.
     */
    private fun mmToPt(mm: Double): Float = (mm / 25.4 * 72.0).toFloat()

    /**
     * Runs on the Default dispatcher and returns a failure before rendering when no label fits a
     * sheet. Exceptions from rendering or PDFBox become a failed Result.
     */
    suspend fun generar(
        contenido: EtiquetaContenido,
        diseno: PlantillaLayout,
        tamanoEtiqueta: TamanoEtiqueta,
        tamanoHoja: TamanoHoja,
        cantidad: Int,
        guiasCorte: Boolean,
        estiloGuia: EstiloGuiaCorte,
    ): Result<ByteArray> = withContext(Dispatchers.Default) {
        val grid = EtiquetaLayoutCalculadora.calcular(tamanoHoja, tamanoEtiqueta, cantidad)
        if (grid.porHoja <= 0) {
            return@withContext Result.failure(
                Exception("La etiqueta es más grande que el área imprimible de la hoja."),
            )
        }
        runCatching {
            val img300 = EtiquetaRenderer.renderLayout(contenido, diseno, tamanoEtiqueta, 300)

            val pageW = mmToPt(tamanoHoja.anchoMm)
            val pageH = mmToPt(tamanoHoja.altoMm)
            val margen = mmToPt(tamanoHoja.margenMm)
            val espacio = mmToPt(EtiquetaLayoutCalculadora.espacioMm())
            val labelW = mmToPt(tamanoEtiqueta.anchoMm)
            val labelH = mmToPt(tamanoEtiqueta.altoMm)

            PDDocument().use { doc ->
                val img = LosslessFactory.createFromImage(doc, img300)
                // A cantidad of zero or less still places one label, so there is always at least
                // one page.
                var restantes = cantidad.coerceAtLeast(1)

                while (restantes > 0) {
                    val page = PDPage(PDRectangle(pageW, pageH))
                    doc.addPage(page)
                    var colocadas = 0
                    PDPageContentStream(doc, page).use { cs ->
                        cs.setStrokingColor(Color(205, 205, 205))
                        // This light grey dashed 0.5 pt stroke is used for both guide styles on
                        // this page.
                        cs.setLineWidth(0.5f)
                        cs.setLineDashPattern(floatArrayOf(3.5f, 2.5f), 0f)

                        loop@ for (fila in 0 until grid.filas) {
                            for (col in 0 until grid.columnas) {
                                // Stops both loops once every label is placed, which leaves the
                                // rest of the last sheet empty.
                                if (restantes <= 0) break@loop

                                val left = margen + col * (labelW + espacio)
                                // PDFBox: Y crece hacia arriba; convertir desde Y top
                                val topPt = margen + fila * (labelH + espacio)
                                // Example: a 297 mm page is about 841.9 pt. With a zero margin and
                                // a 30 mm label (about 85.0 pt), the first row gets y of about
                                // 756.9.
                                val y = pageH - topPt - labelH

                                cs.drawImage(img, left, y, labelW, labelH)

                                if (guiasCorte && estiloGuia == EstiloGuiaCorte.RECUADRO) {
                                    cs.addRect(left, y, labelW, labelH)
                                    cs.stroke()
                                }

                                restantes--
                                colocadas++
                            }
                        }

                        if (guiasCorte && estiloGuia == EstiloGuiaCorte.LINEAS) {
                            // Runs after the grid so that colocadas limits the lines to labels on
                            // this page. The segment y values are measured from the top and are
                            // flipped against pageH.
                            EtiquetaGuiasCorte.lineas(margen, labelW, labelH, espacio, grid.columnas, colocadas)
                                .forEach { s ->
                                    cs.moveTo(s.x1, pageH - s.y1)
                                    cs.lineTo(s.x2, pageH - s.y2)
                                    cs.stroke()
                                }
                        }
                    }
                    // Ends the loop if a page took no label, as with zero rows or columns.
                    // Otherwise restantes never drops and empty pages would be added without end.
                    if (colocadas == 0) break
                }

                // The document is saved to memory before use closes it.
                val baos = ByteArrayOutputStream()
                doc.save(baos)
                baos.toByteArray()
            }
        }
    }
}
