package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain

/**
 * Preset de redondeo del efectivo.
 *
 * El [name] (`ENTERO`/`MEDIO`/`CUARTO`) es el código con el que se identifica cada preset.
 */
enum class TipoRedondeo(
    /** Paso de redondeo. */
    val paso: Double,
    /** Etiqueta visible. */
    val label: String,
) {
    ENTERO(1.0, "Al entero (ej. 13.00)"),
    MEDIO(0.5, "Al .50 (ej. 12.50)"),
    CUARTO(0.25, "Al .25/.75 (ej. 12.75)"),
    ;

    companion object {
        /**
         * Preset resultante de aplicar "múltiples → el más fino en [paso]". Devuelve el preset
         * con menor `paso` presente en [tipos]; [ENTERO] si la lista es nula, vacía o no trae
         * codes conocidos. Los codes desconocidos se ignoran.
         */
        fun masFino(tipos: List<String>?): TipoRedondeo {
            // Names are matched exactly after trimming, so " MEDIO " counts but "medio" is
            // ignored. Repeated codes collapse into one set entry.
            val conocidos =
                (tipos ?: emptyList())
                    .mapNotNull { code ->
                        entries.firstOrNull { it.name == code.trim() }
                    }.toSet()
            // Checks run from the finest step down, so ["ENTERO", "CUARTO"] gives CUARTO (0.25).
            return when {
                conocidos.contains(CUARTO) -> CUARTO
                conocidos.contains(MEDIO) -> MEDIO
                else -> ENTERO
            }
        }
    }
}
