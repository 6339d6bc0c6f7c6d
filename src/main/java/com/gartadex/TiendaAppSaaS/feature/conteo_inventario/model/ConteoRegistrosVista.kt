package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model

/**
 * Forma en que se muestra el historial de registros.
 */
enum class ConteoRegistrosVista(
    val etiqueta: String,
    val descripcion: String
) {
    AGRUPADO("Productos agrupados", "Una fila por producto"),
    REGISTROS("Registros individuales", "Una fila por captura, para auditar")
}
