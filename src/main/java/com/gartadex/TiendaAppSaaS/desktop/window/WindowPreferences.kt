/*
 * Stores window placement as a single comma-separated "window" entry in a properties file under
 * the desktop settings directory. read parses that entry back, restore passes the result to
 * validateWindowState for the given screens, and save writes it out. Exceptions in read or save
 * are logged and swallowed, so read yields null and save returns normally.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import com.gartadex.TiendaAppSaaS.desktop.core.session.DesktopSettingsFile
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import java.nio.file.Path
import java.util.logging.Level
import java.util.logging.Logger

/** Desktop window placement preferences. */
class WindowPreferences(
    path: Path = desktopSettingsDirectory().resolve("window.properties")
) {
    private val file = DesktopSettingsFile(path)

    fun restore(screens: List<WindowBounds>): SavedWindowState =
        validateWindowState(read(), screens)

    fun read(): SavedWindowState? = try {
        val parts = file.read().getStringOrNull("window")?.split(',') ?: return null
        // The layout is version 1, width, height, x, y, maximized, and any other field count or
        // version counts as no saved state.
        if (parts.size != 6 || parts[0] != "1") return null
        // Each unparsable field returns null through the elvis return, and sizes must be positive,
        // so "1,0,800,10,20,false" is rejected at width.
        val width = parts[1].toIntOrNull()?.takeIf { it > 0 } ?: return null
        val height = parts[2].toIntOrNull()?.takeIf { it > 0 } ?: return null
        SavedWindowState(
            bounds = WindowBounds(
                x = parts[3].toIntOrNull() ?: return null,
                y = parts[4].toIntOrNull() ?: return null,
                width = width,
                height = height
            ),
            maximized = parts[5].toBooleanStrictOrNull() ?: return null
        )
    } catch (error: Exception) {
        logger.log(Level.WARNING, "No se pudieron leer las preferencias de ventana", error)
        null
    }

    fun save(state: SavedWindowState) {
        try {
            val bounds = state.bounds
            file.write(
                "window",
                "1,${bounds.width},${bounds.height},${bounds.x},${bounds.y},${state.maximized}"
            )
        } catch (error: Exception) {
            logger.log(Level.WARNING, "No se pudieron guardar las preferencias de ventana", error)
        }
    }

    private companion object {
        val logger: Logger = Logger.getLogger(WindowPreferences::class.java.name)
    }
}
