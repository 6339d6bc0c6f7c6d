/*
 * Saves financial PDFs through the shared desktop file helpers, passing the same fixed error
 * message to each.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.dashboard

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarPdfComo
import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.guardarPdfFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PdfFinanciero
import java.nio.file.Path

private const val PDF_INVALIDO = "No se pudo generar el estado de resultados."

/** Guarda un informe financiero como PDF. */
suspend fun guardarPdfFinanciero(pdf: PdfFinanciero): Boolean =
    guardarPdfComo(pdf.nombre, pdf.contenido, PDF_INVALIDO)

fun escribirPdf(path: Path, bytes: ByteArray) {
    // The qualified name reaches the core helper of the same name, which takes the message as a
    // third argument.
    com.gartadex.TiendaAppSaaS.desktop.core.archivos.escribirPdf(path, bytes, PDF_INVALIDO)
}

/**
 * Guarda un PDF del dashboard financiero delegando en guardarPdfFinanciero.
 */
object GuardarPdfFinanciero : suspend (PdfFinanciero) -> Boolean {
    /**
     * Lets callers pass the save as a suspend function value; it forwards the PDF unchanged.
     */
    override suspend operator fun invoke(pdf: PdfFinanciero): Boolean = guardarPdfFinanciero(pdf)
}
