package com.gartadex.TiendaAppSaaS.core.archivos

/**
 * Una hoja = lista de filas = cada fila, lista de celdas (columna A, B, C...).
 */
data class HojaLeida(
    val nombre: String,
    val filas: List<List<CeldaLeida>>,
) {
    /** Cantidad de columnas (la fila mas ancha). */
    val columnas: Int get() = filas.maxOfOrNull { it.size } ?: 0
}
