/*
 * Maps an ArchivoGastos onto guardarArchivoComo, choosing the file type from its formato and
 * returning the call's Boolean as is.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.dashboard

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.ArchivoGastos
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * Guarda un archivo de gastos (PDF o Excel) con guardarArchivoComo
 * y devuelve su resultado.
 */
class GuardarArchivoGastos : suspend (ArchivoGastos) -> Boolean {
    override suspend operator fun invoke(gastos: ArchivoGastos): Boolean {
        // PDF selects TipoArchivo.PDF; every other ExportFormato value is saved as
        // TipoArchivo.EXCEL.
        val tipo = if (gastos.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL
        // The fixed message text is the fourth argument, the same one the other save classes here
        // pass.
        return guardarArchivoComo(
            gastos.nombre,
            gastos.contenido,
            tipo,
            "No se pudo exportar el archivo",
        )
    }
}
