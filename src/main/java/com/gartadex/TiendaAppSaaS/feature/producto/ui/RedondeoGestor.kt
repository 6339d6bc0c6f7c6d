package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Rounding options, each with its step; NINGUNO's step is 0.0.
 */
enum class RedondeoGestor(val paso: Double) {
    NINGUNO(0.0),
    CUARTO(0.25),
    MEDIO(0.50),
    ENTERO(1.0),
}
