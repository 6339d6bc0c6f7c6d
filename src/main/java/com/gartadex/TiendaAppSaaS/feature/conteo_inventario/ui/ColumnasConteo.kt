package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.ui.unit.dp

/**
 * Anchos de columnas (pesos) de las tablas del conteo de inventario; el avatar tiene ancho fijo.
 */
internal class ColumnasConteo(val compacta: Boolean) {
    val avatar = 32.dp

    val fecha = 1.3f
    val codigo = 1.6f
    val bodega = 1.5f
    val asignado = 1.4f
    val estado = 1.1f
    /**
     * Compact layout narrows only acciones, so the weights total 8.4 instead of 8.7.
     */
    val acciones = if (compacta) 1.5f else 1.8f
}
