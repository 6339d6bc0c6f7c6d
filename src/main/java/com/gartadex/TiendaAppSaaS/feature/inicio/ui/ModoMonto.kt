/*
 * Two amount modes, PORCENTAJE and QUETZALES, each carrying its display label.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

internal enum class ModoMonto(val label: String) {
    PORCENTAJE("Porcentaje"),
    QUETZALES("Quetzales"),
}
