package com.gartadex.TiendaAppSaaS.desktop.feature.dashboard

import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.guardarPdfFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PdfFinanciero

/**
 * Guarda un PDF del dashboard financiero delegando en guardarPdfFinanciero.
 */
object GuardarPdfFinanciero : suspend (PdfFinanciero) -> Boolean {
    /**
     * This calls the top-level guardarPdfFinanciero, not this object; the two names differ only in
     * the case of the first letter.
     */
    override suspend operator fun invoke(pdf: PdfFinanciero): Boolean = guardarPdfFinanciero(pdf)
}
