/*
 * Bundles four no-argument callbacks, each defaulting to an empty lambda, so omitted ones do
 * nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

data class SeguimientoCallbacks(
    val onAvanzar: () -> Unit = {},
    val onNoEntregado: () -> Unit = {},
    val onCompartir: () -> Unit = {},
    val onBack: () -> Unit = {}
)
