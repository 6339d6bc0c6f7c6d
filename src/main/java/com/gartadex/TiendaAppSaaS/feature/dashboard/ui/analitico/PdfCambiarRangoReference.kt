/*
 * Adapts PanelAnaliticoViewModel into a two-argument callback that receives a RangoFecha and a
 * LocalDate.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import kotlinx.datetime.LocalDate

internal class PdfCambiarRangoReference(
    private val viewModel: PanelAnaliticoViewModel,
) : Function2<RangoFecha, LocalDate, Unit> {
    /**
     * Passes both arguments unchanged and in the same order to pdfCambiarRango, with no checks
     * here.
     */
    override fun invoke(rango: RangoFecha, mes: LocalDate) {
        viewModel.pdfCambiarRango(rango, mes)
    }
}
