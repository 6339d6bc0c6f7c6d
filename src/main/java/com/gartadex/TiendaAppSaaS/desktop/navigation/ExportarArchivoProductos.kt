/*
 * Saves a products export through guardarArchivoComo, passing its name, content and a file type
 * taken from its format, and returns that call's Boolean.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ArchivoProductos
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

internal suspend fun exportarArchivoProductos(archivoProductos: ArchivoProductos): Boolean {
    // Only a PDF format gives TipoArchivo.PDF; any other format falls to TipoArchivo.EXCEL, and
    // the same fixed error message is passed each time.
    return guardarArchivoComo(
        archivoProductos.nombre,
        archivoProductos.contenido,
        if (archivoProductos.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL,
        "No se pudo exportar el archivo"
    )
}
