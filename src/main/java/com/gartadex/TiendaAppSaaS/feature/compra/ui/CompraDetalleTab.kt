package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * Pestañas del detalle de compra.
 */
enum class CompraDetalleTab(val label: String) {
    /**
     * label is display text; reordering entries changes each ordinal.
     */
    GESTION("Gestión"),
    PRODUCTOS("Productos")
}
