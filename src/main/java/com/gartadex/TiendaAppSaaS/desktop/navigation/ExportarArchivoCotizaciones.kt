/*
 * Hands a quotations export to guardarArchivoComo as name, content and file type plus a fixed
 * error message, and returns the Boolean that call gives back.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.ArchivoCotizaciones
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

internal suspend fun exportarArchivoCotizaciones(archivoCotizaciones: ArchivoCotizaciones): Boolean {
    // A format of ExportFormato.PDF maps to TipoArchivo.PDF; any other value, not only an Excel
    // one, maps to TipoArchivo.EXCEL.
    return guardarArchivoComo(
        archivoCotizaciones.nombre,
        archivoCotizaciones.contenido,
        if (archivoCotizaciones.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL,
        "No se pudo exportar el archivo"
    )
}
