/*
 * Stock states shown at the point of sale: normal, alert or out of stock.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

enum class EstadoStockPos {
    NORMAL,
    ALERTA,
    AGOTADO,
}
