package com.gartadex.TiendaAppSaaS.core.navigation

// Pantalla con la ruta exacta o, si no hay, la de prefijo de ruta mas largo.
fun List<Screen>.destinoDe(route: String?): Screen? {
    if (route == null) return null
    // Exact match wins; the "/" stops route "ab/x" from matching "a".
    return firstOrNull { it.route == route }
        ?: filter { route.startsWith(it.route + "/") }.maxByOrNull { it.route.length }
}
