/*
 * Lists the product alert kinds; each constant carries a Spanish label string for display.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

enum class AlertaProducto(val label: String) {
    PRECIOS_SIN_AJUSTAR("Precios sin ajustar"),
    SIN_ROTAR("Sin movimiento"),
    VENTAS_BAJO_COSTO("Ventas bajo costo"),
    COSTO_SOSPECHOSO("Costo de referencia sospechoso"),
    VENTAS_SIN_COSTO("Ventas sin costo")
}
