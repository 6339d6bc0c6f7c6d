/*
 * Bundles UI event callbacks into one value; each defaults to an empty lambda, so callers pass
 * only the handlers they need.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

/**
 * Data-class equality compares the lambda references held.
 */
data class FuentesActions(
    val updateBusqueda: (String) -> Unit = {},
    val limpiarBusqueda: () -> Unit = {},
    val refresh: () -> Unit = {},
    val abrirFuente: (Long) -> Unit = {},
    val editarFuente: (Long) -> Unit = {},
    val nuevaFuente: () -> Unit = {},
    val activar: (Long) -> Unit = {},
    val desactivar: (Long) -> Unit = {},
    val crearCajaFisica: (Long) -> Unit = {},
    val refreshPanel: () -> Unit = {},
    val escapePanel: () -> Unit = {}
)
