package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * When conStock is null, stock does not filter. True keeps in-stock items and false keeps
 * out-of-stock items.
 */
enum class ProductoStockFiltro(val label: String, val sub: String, val conStock: Boolean?) {
    TODOS("Todos", "Sin restricción", null),
    CON_STOCK("Con stock", "Disponible", true),
    SIN_STOCK("Sin stock", "Agotado", false)
}
