package com.gartadex.TiendaAppSaaS.feature.producto.ui

/** Vistas que puede mostrar la tercera columna. */
enum class VistaTerceraColumna {
    FOTOS,
    NUEVA_PRESENTACION,
    PRESENTACION,
    RENDIMIENTO,
    VACIA,
}
