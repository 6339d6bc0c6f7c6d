package com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui

/**
 * Pairs each costing method's display label with its server code; fromCodigo maps a null or
 * unknown code to PROMEDIO_PONDERADO.
 */
enum class MetodoCosteoUi(val label: String, val codigo: String) {
    FIFO("FIFO (Primero en entrar, primero en salir)", "FIFO"),
    PROMEDIO_PONDERADO("Promedio ponderado", "PROMEDIO_PONDERADO");

    companion object {
        fun fromCodigo(codigo: String?): MetodoCosteoUi =
            entries.firstOrNull { it.codigo == codigo } ?: PROMEDIO_PONDERADO
    }
}
