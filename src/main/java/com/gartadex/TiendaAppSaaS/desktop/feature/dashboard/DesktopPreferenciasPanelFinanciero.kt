/*
 * Keeps one boolean flag in a properties file, by default dashboard.properties in the desktop
 * settings directory. Reads go to the file on the caller's thread and fall back to true on any
 * failure. Saves take a mutex, switch to the IO dispatcher and log a warning instead of throwing.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.dashboard

import androidx.compose.runtime.internal.StabilityInferred
import com.gartadex.TiendaAppSaaS.desktop.core.session.DesktopSettingsFile
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PreferenciasPanelFinanciero
import java.nio.file.Path
import java.util.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Persistencia local de la visibilidad de la utilidad en el panel financiero. */
internal class DesktopPreferenciasPanelFinanciero(
    path: Path = desktopSettingsDirectory().resolve("dashboard.properties"),
) : PreferenciasPanelFinanciero {
    private val file = DesktopSettingsFile(path)
    private val mutex = Mutex()

    override fun utilidadVisible(): Boolean = try {
        // Strict parsing accepts only "true" or "false", so a stored "TRUE" or a missing key
        // yields true.
        file.read().getStringOrNull(KEY_UTILIDAD_VISIBLE)?.toBooleanStrictOrNull() ?: true
    } catch (_: Exception) {
        true
    }

    override suspend fun guardarUtilidadVisible(visible: Boolean) {
        // The lock keeps concurrent saves from writing the file at once; reads never take it.
        mutex.withLock {
            withContext(Dispatchers.IO) {
                try {
                    file.write(KEY_UTILIDAD_VISIBLE, visible.toString())
                } catch (_: Exception) {
                    Logger.getLogger(javaClass.name).warning(
                        "No se pudo guardar la preferencia de privacidad del panel financiero",
                    )
                }
            }
        }
    }

    private companion object {
        const val KEY_UTILIDAD_VISIBLE = "utilidadVisible"
    }
}
