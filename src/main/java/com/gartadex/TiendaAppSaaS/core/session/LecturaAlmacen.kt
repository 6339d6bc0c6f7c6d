package com.gartadex.TiendaAppSaaS.core.session

/**
 * Resultado de leer el almacén de sesiones: leído, vacío o con una versión no soportada.
 */
sealed interface LecturaAlmacen {
    data class Leido(val almacen: AlmacenSesiones) : LecturaAlmacen
    data object Vacio : LecturaAlmacen
    /**
     * Distinct from Vacio: stored data exists but its version is unsupported.
     */
    data object VersionNoSoportada : LecturaAlmacen
}
