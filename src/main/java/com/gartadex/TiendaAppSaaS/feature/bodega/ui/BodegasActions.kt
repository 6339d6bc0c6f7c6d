/*
 * Bundles the bodega screen's callbacks into one value; each defaults to a no-op, so callers pass
 * only the ones they handle.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

data class BodegasActions(
    val updateBusqueda: (String) -> Unit = {},
    val limpiarBusqueda: () -> Unit = {},
    val refresh: () -> Unit = {},
    val abrirBodega: (Long) -> Unit = {},
    val nuevaBodega: () -> Unit = {},
    val refreshPanel: () -> Unit = {},
    val escapePanel: () -> Unit = {},
)
