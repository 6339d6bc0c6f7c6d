package com.gartadex.TiendaAppSaaS.feature.combo.ui

/** Vista de la tabla: 3 tabs. */
enum class ComboFiltroTab(val label: String) {
    /**
     * Each label is the visible text of its tab in the table view.
     */
    ACTIVOS("Activos"), INACTIVOS("Inactivos"), TODOS("Todos")
}
