package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarPdfComo
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.PdfReporteProducto

/** Pide al usuario dónde guardar el PDF del reporte de producto. */
internal suspend fun guardarReporteProducto(reporte: PdfReporteProducto): Boolean =
    guardarPdfComo(reporte.nombre, reporte.contenido)
