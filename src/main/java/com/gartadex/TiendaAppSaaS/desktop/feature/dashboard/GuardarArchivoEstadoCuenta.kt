/*
 * Turns an ArchivoEstadoCuenta into a guardarArchivoComo call and returns its Boolean unchanged;
 * because the class implements a suspend function type, an instance can be passed and invoked like
 * a plain suspend function.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.dashboard

import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui.ArchivoEstadoCuenta
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * Guarda un archivo de Estado de cuenta (PDF o Excel) con guardarArchivoComo
 * y devuelve su resultado.
 */
class GuardarArchivoEstadoCuenta : suspend (ArchivoEstadoCuenta) -> Boolean {
    override suspend operator fun invoke(estado: ArchivoEstadoCuenta): Boolean {
        // Only ExportFormato.PDF maps to TipoArchivo.PDF; any other formato becomes
        // TipoArchivo.EXCEL.
        val tipo = if (estado.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL
        return guardarArchivoComo(
            estado.nombre,
            estado.contenido,
            tipo,
            "No se pudo exportar el archivo",
        )
    }
}
