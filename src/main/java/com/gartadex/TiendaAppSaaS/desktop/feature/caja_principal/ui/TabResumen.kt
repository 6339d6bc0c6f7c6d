/*
 * Defines the cash summary's five tabs in declaration order, each carrying its display label.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

/** Pestañas del resumen de caja. */
enum class TabResumen(val label: String) {
    VENTAS("Ventas pendientes"),
    COTIZACIONES("Cotizaciones"),
    GASTOS("Gastos"),
    COMPRAS("Compras"),
    MOVIMIENTOS("Movimientos");
}
