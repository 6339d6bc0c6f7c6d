/*
 * Keeps the point-of-sale sound on/off flag and volume in a properties file, reading both once at
 * construction into state flows that observers read. guardar writes both keys and then publishes
 * the values even if the write failed.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.sonido

import com.gartadex.TiendaAppSaaS.desktop.core.session.DesktopSettingsFile
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import java.nio.file.Path
import java.util.logging.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Preferencias de audio del PDV, persistidas en `dispositivo.properties`.
 */
class PreferenciasSonido(path: Path = desktopSettingsDirectory().resolve("dispositivo.properties")) {

    /**
     * Declared before the flows because their initializers call leer, and Kotlin runs property
     * initializers in order.
     */
    private val file = DesktopSettingsFile(path)

    /**
     * Only a strict "true" or "false" is accepted, so a missing, unreadable or malformed value
     * yields enabled.
     */
    private val _activados = MutableStateFlow(leer(CLAVE_ACTIVADOS)?.toBooleanStrictOrNull() ?: true)
    val activados: StateFlow<Boolean> = _activados.asStateFlow()

    /**
     * Stored volume is clamped to 0..1, so "1.5" becomes 1, while a missing or non-numeric value
     * gives 1.
     */
    private val _volumen = MutableStateFlow(
        leer(CLAVE_VOLUMEN)?.toFloatOrNull()?.coerceIn(0f, 1f) ?: 1f,
    )
    val volumen: StateFlow<Float> = _volumen.asStateFlow()

    /**
     * Persiste en disco y publica el nuevo estado. Un fallo de disco se registra pero no impide
     * aplicar el ajuste en memoria.
     */
    fun guardar(activados: Boolean, volumen: Float) {
        try {
            file.write(CLAVE_ACTIVADOS, activados.toString())
            file.write(CLAVE_VOLUMEN, volumen.toString())
        } catch (e: Exception) {
            Logger.getLogger(javaClass.name).warning("No se pudieron guardar las preferencias de sonido")
        }
        _activados.value = activados
        _volumen.value = volumen
    }

    /**
     * Any read error becomes null, letting the callers fall back to their defaults.
     */
    private fun leer(clave: String): String? = try {
        file.read().getStringOrNull(clave)
    } catch (e: Exception) {
        null
    }

    private companion object {
        const val CLAVE_ACTIVADOS = "sonidos.activados"
        const val CLAVE_VOLUMEN = "sonidos.volumen"
    }
}
