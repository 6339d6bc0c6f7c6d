/*
 * Lists the hero section's three tabs, each with its display label.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

enum class HeroTab(val label: String) {
    GRAFICA("Gráfica"),
    VENTAS("Ventas"),
    GASTOS("Gastos"),
}
