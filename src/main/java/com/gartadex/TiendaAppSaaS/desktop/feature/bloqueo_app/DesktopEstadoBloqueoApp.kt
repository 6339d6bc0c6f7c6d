/*
 * Keeps the app lock flag as text under one settings-file key; every read or write failure is
 * swallowed, so reads fall back to unlocked and failed saves are only logged.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.bloqueo_app

import com.gartadex.TiendaAppSaaS.core.preferences.EstadoBloqueoApp
import com.gartadex.TiendaAppSaaS.desktop.core.session.DesktopSettingsFile
import java.nio.file.Path
import java.util.logging.Logger

/**
 * Persiste el estado del candado como propiedad booleana en un
 * [DesktopSettingsFile].
 */
class DesktopEstadoBloqueoApp(path: Path) : EstadoBloqueoApp {

    private val file = DesktopSettingsFile(path)

    /**
     * Strict parsing accepts only exact "true" or "false"; "TRUE", "1" or a missing key all read
     * as unlocked.
     */
    override fun bloqueada(): Boolean = try {
        file.read()
            .getStringOrNull(CLAVE)
            ?.toBooleanStrictOrNull() ?: false
    } catch (e: Exception) {
        false
    }

    override fun guardar(bloqueada: Boolean) {
        try {
            file.write(CLAVE, bloqueada.toString())
        } catch (e: Exception) {
            Logger.getLogger(this::class.java.name)
                .warning("No se pudo guardar el estado del candado")
        }
    }

    private companion object {
        const val CLAVE = "appBloqueada"
    }
}
