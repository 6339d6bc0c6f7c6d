package com.gartadex.TiendaAppSaaS.feature.inventario.ui

/** Distribucion de anchos de las columnas por peso. */
internal class ColumnasInventario(val compacta: Boolean) {
    /**
     * Weights sum to 6.0, so producto takes about 43% of the row.
     */
    val producto = 2.6f
    val codigo = 1.3f
    val disponible = 1.1f
    val bloqueado = 1.0f
}
