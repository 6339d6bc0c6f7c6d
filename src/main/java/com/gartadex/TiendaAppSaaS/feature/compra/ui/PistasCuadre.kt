package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * Pistas para cuadrar una compra: una [PistaLinea] por id de línea en [porLinea]
 * y un texto de [resumen].
 */
data class PistasCuadre(
    val porLinea: Map<Long, PistaLinea>,
    val resumen: String,
) {
    /**
     * False when no line has a hint, even though resumen may still hold text.
     */
    val hayPistasPorLinea: Boolean get() = porLinea.isNotEmpty()
}
