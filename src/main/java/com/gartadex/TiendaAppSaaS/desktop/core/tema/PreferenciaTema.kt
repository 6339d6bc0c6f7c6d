/*
 * Holds the device theme mode in a StateFlow and stores it in a properties file. The stored value
 * is read once at construction, falling back to LIGHT when it is missing, unknown or unreadable.
 * cambiar updates the flow before writing, so a failed write only logs a warning and the new mode
 * still applies in memory.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.tema

import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.desktop.core.session.DesktopSettingsFile
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import java.nio.file.Path
import java.util.logging.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Modo de tema del dispositivo, guardado en `dispositivo.properties`.
 * Por defecto, tema claro.
 */
class PreferenciaTema(
    path: Path = desktopSettingsDirectory().resolve("dispositivo.properties"),
) {
    private val file = DesktopSettingsFile(path)

    /**
     * Must be declared after file, since leer() uses it during construction.
     */
    private val _modo = MutableStateFlow(leer() ?: ThemeMode.LIGHT)
    val modo: StateFlow<ThemeMode> = _modo.asStateFlow()

    fun cambiar(nuevo: ThemeMode) {
        // Skips both the emission and the file write when the mode is unchanged.
        if (nuevo == _modo.value) return
        _modo.value = nuevo
        try {
            file.write(CLAVE, valor(nuevo))
        } catch (e: Exception) {
            Logger.getLogger(javaClass.name).warning("No se pudo guardar el modo del tema")
        }
    }

    private fun leer(): ThemeMode? =
        try {
            when (file.read().getStringOrNull(CLAVE)) {
                "automatico" -> ThemeMode.SYSTEM
                "claro"      -> ThemeMode.LIGHT
                "oscuro"     -> ThemeMode.DARK
                else         -> null
            }
        } catch (e: Exception) {
            null
        }

    /**
     * These strings must match the ones leer() parses, or a saved mode reloads as LIGHT.
     */
    private fun valor(modo: ThemeMode): String = when (modo) {
        ThemeMode.SYSTEM -> "automatico"
        ThemeMode.LIGHT  -> "claro"
        ThemeMode.DARK   -> "oscuro"
    }

    private companion object {
        /**
         * Key shared by reading and writing.
         */
        const val CLAVE = "dispositivo.modoTema"
    }
}
