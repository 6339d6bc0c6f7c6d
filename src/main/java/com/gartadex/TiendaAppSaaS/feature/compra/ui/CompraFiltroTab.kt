package com.gartadex.TiendaAppSaaS.feature.compra.ui

/** Pestañas de filtro por estado de las compras. */
enum class CompraFiltroTab(val label: String) {
    /**
     * Labels are Spanish display text, separate from the constant names.
     */
    TODAS("Todas"),
    BORRADORES("Borradores"),
    POR_PAGAR("Por pagar"),
    VENCIDAS("Vencidas"),
    NOTAS_PENDIENTES("Notas pendientes"),
    ANULADAS("Anuladas")
}
