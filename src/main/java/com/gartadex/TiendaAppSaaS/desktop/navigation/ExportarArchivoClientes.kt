/*
 * Sends a client export's name, content and file type to guardarArchivoComo, with one fixed error
 * message, and returns its Boolean result unchanged.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ArchivoClientes
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

internal suspend fun exportarArchivoClientes(archivoClientes: ArchivoClientes): Boolean {
    // Only ExportFormato.PDF picks TipoArchivo.PDF; every other format value, whichever it is,
    // falls through to TipoArchivo.EXCEL.
    return guardarArchivoComo(
        archivoClientes.nombre,
        archivoClientes.contenido,
        if (archivoClientes.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL,
        "No se pudo exportar el archivo"
    )
}
