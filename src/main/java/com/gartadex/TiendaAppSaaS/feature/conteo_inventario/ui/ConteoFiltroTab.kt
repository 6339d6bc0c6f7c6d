package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/** Pestañas de filtro por estado; [TODAS] no filtra (`estado` nulo). */
enum class ConteoFiltroTab(val label: String, val estado: String?) {
    TODAS("Todas", null),
    /**
     * Labels differ from estado codes; BORRADOR is shown as "En curso".
     */
    BORRADOR("En curso", "BORRADOR"),
    CONFIRMADO("Confirmadas", "CONFIRMADO"),
    ANULADO("Anuladas", "ANULADO"),
}
