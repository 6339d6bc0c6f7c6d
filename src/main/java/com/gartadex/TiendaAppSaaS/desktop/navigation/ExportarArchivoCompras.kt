/*
 * Saves a purchases export by passing its name, content and file type to guardarArchivoComo,
 * returning that call's Boolean as it comes back.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.feature.compra.ui.ArchivoCompras
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

internal suspend fun exportarArchivoCompras(archivoCompras: ArchivoCompras): Boolean {
    // The type is chosen from formato alone: PDF gives TipoArchivo.PDF, and any non-PDF format
    // gives TipoArchivo.EXCEL.
    return guardarArchivoComo(
        archivoCompras.nombre,
        archivoCompras.contenido,
        if (archivoCompras.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL,
        "No se pudo exportar el archivo"
    )
}
