/*
 * Three volume levels, each pairing a playback factor with a label.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import kotlin.math.abs

enum class NivelVolumen(val factor: Float, val label: String) {
    BAJO(0.4f, "Bajo"),
    MEDIO(0.7f, "Medio"),
    ALTO(1.0f, "Alto");

    companion object {
        /**
         * Returns the level with the nearest factor, so 0.9 gives ALTO; a tie keeps the earlier
         * entry.
         */
        fun desdeFactor(f: Float): NivelVolumen =
            entries.minByOrNull { abs(it.factor - f) } ?: ALTO
    }
}
