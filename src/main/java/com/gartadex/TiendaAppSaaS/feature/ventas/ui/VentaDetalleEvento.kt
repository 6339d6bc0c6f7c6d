/*
 * Closed set of two singleton events, so a when over VentaDetalleEvento needs no else branch.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

sealed interface VentaDetalleEvento {
    data object Actualizada : VentaDetalleEvento
    data object Descartada : VentaDetalleEvento
}
