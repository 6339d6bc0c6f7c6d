package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarPdfComo
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui.PdfConsolidado

/** Pide al usuario dónde guardar el PDF del consolidado. */
internal suspend fun guardarConsolidadoPdf(consolidado: PdfConsolidado): Boolean =
    guardarPdfComo(consolidado.nombre, consolidado.contenido)
