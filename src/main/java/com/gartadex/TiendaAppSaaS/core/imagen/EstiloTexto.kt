package com.gartadex.TiendaAppSaaS.core.imagen

/** Estilo con el que se dibuja el texto sobre la foto. */
enum class EstiloTexto(val etiqueta: String) {
    /** Sin adornos. */
    SIMPLE("Simple"),

    // Efectos sobre el texto:
    //  - CONTORNO: trazo alrededor de las letras.
    //  - SOMBRA: sombra bajo el texto.
    //  - ETIQUETA: rótulo bajo el texto.
    CONTORNO("Contorno"),
    /**
     * Each etiqueta is the text shown for the style, separate from the constant name.
     */
    SOMBRA("Sombra"),
    ETIQUETA("Etiqueta"),
}
