package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

/**
 * Pestañas internas del panel del consolidado; [label] es el texto mostrado.
 */
enum class SeccionConsolidado(val label: String) {
    /**
     * RESUMEN is ConsolidadoDiaUiState's default seccion, so removing or renaming it breaks that
     * default.
     */
    RESUMEN("Resumen y cuadre"),
    COMPRAS("Compras"),
    GASTOS("Gastos y otros"),
    TURNOS("Turnos"),
}
