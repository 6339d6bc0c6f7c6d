/*
 * Saves an ArchivoVentas as PDF or Excel via guardarArchivoComo and returns its result; the
 * instance itself serves as the suspend (ArchivoVentas) -> Boolean callback.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.dashboard

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ArchivoVentas
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * Guarda un archivo de ventas (PDF o Excel) con guardarArchivoComo
 * y devuelve su resultado.
 */
class GuardarArchivoVentas : suspend (ArchivoVentas) -> Boolean {
    override suspend operator fun invoke(ventas: ArchivoVentas): Boolean {
        // The check is a single equality test, so anything but ExportFormato.PDF is treated as
        // Excel.
        val tipo = if (ventas.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL
        return guardarArchivoComo(
            ventas.nombre,
            ventas.contenido,
            tipo,
            "No se pudo exportar el archivo",
        )
    }
}
