/*
 * Inventory tabs, each carrying the label text shown for it.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

enum class InventarioTab(val label: String) {
    LOTES("Lotes"),
    KARDEX("Kardex"),
    POR_BODEGA("Por bodega"),
    COSTOS("Historial de costos"),
}
