/*
 * Holds four compile-time constant page URLs on one host; because they are const, callers inline
 * their values when compiled.
 */
package com.gartadex.TiendaAppSaaS.core.util

/** Enlaces públicos de la app. */
object AppLinks {
    const val AYUDA = "https://www.shop.example/acceso"
    const val TERMINOS = "https://www.shop.example/legal/terminos"
    const val PRIVACIDAD = "https://www.shop.example/legal/privacidad"
    const val ELIMINAR_CUENTA = "https://www.shop.example/legal/eliminar-cuenta"
}
