/*
 * Asks the user for a location and writes the supplier export there. The file type is chosen from
 * the export format, and the function returns guardarArchivoComo's Boolean result.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ArchivoProveedores
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/** Pide al usuario dónde guardar el archivo de proveedores (Excel o PDF). */
internal suspend fun guardarArchivoProveedores(proveedores: ArchivoProveedores): Boolean {
    // Only PDF maps to a PDF file; every other format is saved as EXCEL.
    val tipo = if (proveedores.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL
    return guardarArchivoComo(
        nombreSugerido = proveedores.nombre,
        contenido = proveedores.contenido,
        tipo = tipo,
        etiquetaError = "No se pudo exportar el archivo",
    )
}
