package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data

import com.gartadex.TiendaAppSaaS.desktop.core.session.DesktopSettingsFile
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import java.nio.file.Path

/**
 * Acceso compartido al archivo `pantalla_cliente.properties` del directorio de ajustes.
 *
 * Concentra el `synchronized` sobre el candado global: los stores de vínculo
 * de pantalla y de preferencias de monitor operan sobre el mismo archivo.
 */
class PantallaClienteArchivo(
    path: Path = desktopSettingsDirectory().resolve("pantalla_cliente.properties"),
) {

    /**
     * Each instance wraps its own file handle, but all of them share the one lock below.
     */
    private val archivo = DesktopSettingsFile(path)

    /** Valor actual de [clave], o null si no existe. */
    fun leer(clave: String): String? = synchronized(candado) {
        archivo.read().getStringOrNull(clave)
    }

    /** Aplica [valores] y elimina las [quitar] en una única actualización. */
    fun escribir(valores: Map<String, String>, quitar: Set<String> = emptySet()) {
        synchronized(candado) {
            archivo.update(valores, quitar)
        }
    }

    /**
     * The lock lives in the companion, so separate instances pointing at the file still serialize.
     */
    private companion object {
        val candado = Any()
    }
}
