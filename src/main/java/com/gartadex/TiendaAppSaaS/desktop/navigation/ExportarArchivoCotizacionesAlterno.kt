/*
 * Takes the same ArchivoCotizaciones input and makes the same guardarArchivoComo call with the
 * same fixed message, returning its Boolean without change.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.ArchivoCotizaciones
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

internal suspend fun exportarArchivoCotizacionesAlterno(archivoCotizaciones: ArchivoCotizaciones): Boolean {
    // Format check: PDF yields TipoArchivo.PDF, while every other ExportFormato value yields
    // TipoArchivo.EXCEL, so no format leaves the type unset.
    return guardarArchivoComo(
        archivoCotizaciones.nombre,
        archivoCotizaciones.contenido,
        if (archivoCotizaciones.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL,
        "No se pudo exportar el archivo"
    )
}
