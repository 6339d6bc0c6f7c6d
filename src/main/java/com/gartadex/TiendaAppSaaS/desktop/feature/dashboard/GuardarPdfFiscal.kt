package com.gartadex.TiendaAppSaaS.desktop.feature.dashboard

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarPdfComo
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui.PdfFiscal

/**
 * Guarda un PDF fiscal con guardarPdfComo y devuelve su resultado.
 */
class GuardarPdfFiscal : suspend (PdfFiscal) -> Boolean {
    /**
     * Name and content go straight to guardarPdfComo; no format choice is made here.
     */
    override suspend operator fun invoke(pdf: PdfFiscal): Boolean =
        guardarPdfComo(pdf.nombre, pdf.contenido)
}
