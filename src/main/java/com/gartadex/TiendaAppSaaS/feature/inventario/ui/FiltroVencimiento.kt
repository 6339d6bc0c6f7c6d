package com.gartadex.TiendaAppSaaS.feature.inventario.ui

/**
 * Filtro por nivel de vencimiento, separado de [FiltroLotes] (disponibilidad de stock).
 * El primer ítem (`TODOS`, `codigo = null`) es la vista completa, sin filtro de vencimiento.
 */
enum class FiltroVencimiento(val label: String, val codigo: String?) {
    /**
     * A null codigo applies no expiry filter. Each of the other entries carries its level as an
     * upper-case code string.
     */
    TODOS("Todos", null),
    VENCIDOS("Vencidos", "VENCIDO"),
    POR_VENCER("Por vencer", "POR_VENCER"),
    SIN_FECHA("Sin fecha", "SIN_FECHA")
}
