package com.gartadex.TiendaAppSaaS.core.archivos

/** Resultado de leer un archivo de hoja de calculo. */
sealed interface LecturaHoja {
    /**
     * Success carries the complete parsed book.
     */
    data class Lista(val libro: LibroLeido) : LecturaHoja
    /**
     * Failure holds only a message, no partial book.
     */
    data class Error(val mensaje: String) : LecturaHoja
}
