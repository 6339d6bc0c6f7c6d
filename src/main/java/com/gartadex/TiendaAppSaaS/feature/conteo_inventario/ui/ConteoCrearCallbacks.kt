/*
 * Bundles handlers as function-typed fields, each defaulting to an empty lambda, so callers pass
 * only the ones they need.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/**
 * Being a data class, equality compares the lambda instances, so freshly created lambdas make
 * otherwise identical instances unequal.
 */
data class ConteoCrearCallbacks(
    val onVolver: () -> Unit = {},
    val onBodega: (Long) -> Unit = {},
    val onObservacion: (String) -> Unit = {},
    val onReintentarBodegas: () -> Unit = {},
    val onBuscar: (String) -> Unit = {},
    val onEscanear: (String) -> Unit = {},
    val onAlternar: (ConteoProductoUi) -> Unit = {},
    val onQuitar: (Long) -> Unit = {},
    val onSincronizar: () -> Unit = {},
    val onCrear: () -> Unit = {},
)
