package com.gartadex.TiendaAppSaaS.core.archivos

/** Todas las hojas de un archivo de hoja de calculo, ya parseadas a celdas. */
data class LibroLeido(
    /** Nombre del archivo. */
    val archivo: String,
    val hojas: List<HojaLeida>,
    /** Tamano del archivo en bytes, 0 si se ignora. */
    val bytes: Long = 0,
) {
    /**
     * Peso del archivo ya formateado ("856 KB", "2.1 MB"); null si se ignora.
     */
    val peso: String?
        get() = when {
            bytes <= 0 -> null
            bytes < 1024 -> "$bytes B"
            // Adding 512 rounds to the nearest KB.
            bytes < 1024 * 1024 -> "${(bytes + 512) / 1024} KB"
            else -> {
                // Tenths of a MB rounded to nearest: 1,572,864 bytes gives 15, shown as "1.5 MB".
                val decimas = (bytes * 10 + 512 * 1024) / (1024 * 1024)
                "${decimas / 10}.${decimas % 10} MB"
            }
        }
}
