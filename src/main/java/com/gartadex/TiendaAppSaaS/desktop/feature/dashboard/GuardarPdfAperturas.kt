package com.gartadex.TiendaAppSaaS.desktop.feature.dashboard

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarPdfComo
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui.ArchivoAperturas

/**
 * Guarda el PDF del reporte de aperturas con guardarPdfComo y devuelve su resultado.
 */
class GuardarPdfAperturas : suspend (ArchivoAperturas) -> Boolean {
    /**
     * This saver takes no format and always saves through guardarPdfComo, unlike the PDF-or-Excel
     * savers.
     */
    override suspend operator fun invoke(aperturas: ArchivoAperturas): Boolean =
        guardarPdfComo(aperturas.nombre, aperturas.contenido)
}
