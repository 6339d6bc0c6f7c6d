/*
 * Bundles callbacks for search, filtering by TipoDatoPropiedad, refreshing and per-item operations
 * keyed by a Long id. Each defaults to a no-op lambda, so callers set only the ones they handle.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad

/**
 * As a data class, equality compares the lambda references, so two instances built with new lambda
 * objects are not equal.
 */
data class PropiedadesActions(
    val updateBusqueda: (String) -> Unit = {},
    val limpiarBusqueda: () -> Unit = {},
    val setFiltroTipo: (TipoDatoPropiedad?) -> Unit = {},
    val refresh: () -> Unit = {},
    val refreshPanel: () -> Unit = {},
    val nueva: () -> Unit = {},
    val abrir: (Long) -> Unit = {},
    val editar: (Long) -> Unit = {},
    val desactivar: (Long) -> Unit = {},
    val reactivar: (Long) -> Unit = {},
    val eliminarFisico: (Long) -> Unit = {},
    val escape: () -> Unit = {}
)
