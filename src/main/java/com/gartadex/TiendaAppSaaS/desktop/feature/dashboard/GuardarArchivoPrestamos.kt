/*
 * Saves an ArchivoPrestamos through guardarArchivoComo and hands that call's Boolean back to the
 * caller unchanged.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.dashboard

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.feature.prestamos.ui.ArchivoPrestamos
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * Guarda un archivo de Prestamos (PDF o Excel) con guardarArchivoComo
 * y devuelve su resultado.
 */
class GuardarArchivoPrestamos : suspend (ArchivoPrestamos) -> Boolean {
    override suspend operator fun invoke(prestamos: ArchivoPrestamos): Boolean {
        // Example: a PDF formato yields TipoArchivo.PDF, while any other value yields
        // TipoArchivo.EXCEL.
        val tipo = if (prestamos.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL
        // Arguments go in the order name, content, type, message.
        return guardarArchivoComo(
            prestamos.nombre,
            prestamos.contenido,
            tipo,
            "No se pudo exportar el archivo",
        )
    }
}
