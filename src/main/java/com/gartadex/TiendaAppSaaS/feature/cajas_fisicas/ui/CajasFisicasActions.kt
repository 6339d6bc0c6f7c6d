/*
 * Groups the cajas físicas screen's UI callbacks into one value. Every callback defaults to a
 * no-op, so callers pass only the ones they handle.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

data class CajasFisicasActions(
    val updateBusqueda: (String) -> Unit = {},
    val limpiarBusqueda: () -> Unit = {},
    val refresh: () -> Unit = {},
    val abrirCaja: (Long) -> Unit = {},
    val editarCaja: (Long) -> Unit = {},
    val nuevaCaja: () -> Unit = {},
    val refreshPanel: () -> Unit = {},
    val escapePanel: () -> Unit = {}
)
