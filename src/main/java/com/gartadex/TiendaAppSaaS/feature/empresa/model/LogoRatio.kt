package com.gartadex.TiendaAppSaaS.feature.empresa.model

/**
 * Proporción con la que se encuadra el logotipo antes de subirlo.
 */
enum class LogoRatio(val x: Float, val y: Float, val titulo: String, val descripcion: String) {
    /**
     * y is 1 for every entry, so proporcion equals x: 1.0, 2.0 or 3.0.
     */
    CUADRADO(1f, 1f, "Cuadrado (1:1)", "Logos con ícono, igual de ancho que alto"),
    RECTANGULAR(2f, 1f, "Rectangular (2:1)", "Logos más anchos que altos (texto/wordmark)"),
    MUY_ANCHO(3f, 1f, "Muy ancho (3:1)", "Logos tipo banner, mucho más anchos");

    /** Proporción ancho/alto para el recortador. */
    val proporcion: Float get() = x / y
}
