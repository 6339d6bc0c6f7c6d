package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

/**
 * Nombre compacto para impresión: 2 o 3 palabras toman las dos primeras.
 * 4+ palabras: primer nombre + primer apellido.
 */
internal fun nombreCorto(nombre: String): String {
    val p = nombre.trim().split("\\s+".toRegex()).filter { it.isNotEmpty() }
    // Words are split on runs of whitespace, so "A B C D" gives "A C" and blank input gives "".
    return when (p.size) {
        0 -> ""
        1 -> p[0]
        2, 3 -> "${p[0]} ${p[1]}"
        else -> "${p[0]} ${p[2]}" // primer nombre + primer apellido
    }
}
