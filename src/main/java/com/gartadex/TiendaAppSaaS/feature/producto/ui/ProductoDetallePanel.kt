package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Paneles del detalle de producto.
 */
enum class ProductoDetallePanel {
    /**
     * Declaration order sets each constant's ordinal and the iteration order of entries.
     */
    RENDIMIENTO,
    PRESENTACION,
    HISTORIAL_PRECIOS,
    PRECIO_REVENTA,
    EDITAR_PRESENTACION,
    NUEVA_PRESENTACION,
    FOTOS
}
