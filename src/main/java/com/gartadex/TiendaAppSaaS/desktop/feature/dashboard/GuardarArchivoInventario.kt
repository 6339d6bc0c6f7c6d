/*
 * Saves an ArchivoInventario by passing its nombre, its contenido, a derived file type and a fixed
 * message to guardarArchivoComo.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.dashboard

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.ArchivoInventario
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * Guarda un archivo de Inventario (PDF o Excel) con guardarArchivoComo
 * y devuelve su resultado.
 */
class GuardarArchivoInventario : suspend (ArchivoInventario) -> Boolean {
    /**
     * As an operator override of the function type, it lets callers write guardar(inventario) from
     * a coroutine.
     */
    override suspend operator fun invoke(inventario: ArchivoInventario): Boolean {
        // Every format that is not PDF becomes EXCEL.
        val tipo = if (inventario.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL
        return guardarArchivoComo(
            inventario.nombre,
            inventario.contenido,
            tipo,
            "No se pudo exportar el archivo",
        )
    }
}
