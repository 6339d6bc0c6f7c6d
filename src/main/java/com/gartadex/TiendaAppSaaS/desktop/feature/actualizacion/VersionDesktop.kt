package com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion

/**
 * `true` si [publicada] es estrictamente posterior a [instalada], comparando por números
 * separados por punto ("1.10.0" > "1.9.2"; "1.4" == "1.4.0"). Un tramo no numérico cuenta como 0.
 */
fun esVersionPosterior(publicada: String, instalada: String): Boolean {
    val a = publicada.trim().split('.').map { it.toIntOrNull() ?: 0 }
    val b = instalada.trim().split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        if (x != y) return x > y
    }
    return false
}
