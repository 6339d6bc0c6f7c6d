package com.gartadex.TiendaAppSaaS.core.imagen

data class TransformCapa(
    val centroX: Float = 0.5f,
    val centroY: Float = 0.5f,
    /** Tamaño de la fuente como fracción del ancho del lienzo. */
    val escala: Float,
    /** Rotación en grados. */
    val angulo: Float = 0f,
)
