/*
 * Lists the discount modes offered, each paired with its display label.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

enum class OpcionDescuento(val label: String) {
    MANUAL("Manual"),
    PRECIO_FINAL("Precio final"),
    UTILIDAD("Utilidad"),
    AL_COSTO("Al costo")
}
