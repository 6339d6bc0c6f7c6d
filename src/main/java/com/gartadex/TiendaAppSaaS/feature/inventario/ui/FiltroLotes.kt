package com.gartadex.TiendaAppSaaS.feature.inventario.ui

/**
 * Filtro de lotes por disponibilidad de stock; el primer ítem es la vista completa sin filtrar.
 */
enum class FiltroLotes(val label: String, val soloDisponibles: Boolean) {
    /**
     * With soloDisponibles false, lots without stock stay in the list.
     */
    TODOS("Todos", false),
    CON_STOCK("Con stock", true)
}
