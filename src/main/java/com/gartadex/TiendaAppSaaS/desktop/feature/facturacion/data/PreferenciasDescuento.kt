package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data

import com.gartadex.TiendaAppSaaS.desktop.core.session.DesktopSettingsFile
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import java.nio.file.Path
import java.util.logging.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persistencia por dispositivo (fuera de la sesión, en
 * `dispositivo.properties`) del % de utilidad usado en los controles de
 * descuento. `StateFlow` reactivo con el % guardado.
 */
class PreferenciasDescuento(
    path: Path = desktopSettingsDirectory().resolve("dispositivo.properties")
) {
    private val file = DesktopSettingsFile(path)

    /**
     * Read once at construction. A missing key, an unparsable value or a read error all yield
     * null.
     */
    private val _utilidadPct = MutableStateFlow(
        try {
            file.read().getStringOrNull(CLAVE_UTILIDAD)?.toDoubleOrNull()
        } catch (e: Exception) {
            null
        }
    )
    /** % de utilidad guardado en este dispositivo; `null` si aún no se calibró. */
    val utilidadPct: StateFlow<Double?> = _utilidadPct.asStateFlow()

    fun guardarUtilidad(pct: Double) {
        // A write failure is only logged and is not rethrown.
        try {
            file.write(CLAVE_UTILIDAD, pct.toString())
        } catch (e: Exception) {
            Logger.getLogger(javaClass.name).warning("No se pudo guardar el % de utilidad")
        }
        // Updated even when the write failed, so the new % holds for this run but not after a
        // restart.
        _utilidadPct.value = pct
    }

    private companion object {
        const val CLAVE_UTILIDAD = "descuento.utilidadPct"
    }
}
