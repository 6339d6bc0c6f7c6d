package com.gartadex.TiendaAppSaaS.feature.combo.ui

/** Pesos proporcionales de cada columna. */
private class ColumnasCombo(val compacta: Boolean) {
    /**
     * The weights sum to 8.2, so nombre takes 2.8/8.2, about 34% of the row.
     */
    val nombre = 2.8f
    val codigo = 1.4f
    val etiqueta = 1.5f
    val precio = 1.3f
    val estado = 1.2f
}
