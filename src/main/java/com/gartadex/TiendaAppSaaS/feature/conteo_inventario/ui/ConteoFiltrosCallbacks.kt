/*
 * Bundles the filter callbacks, each defaulting to a no-op; onAplicar receives the
 * ConteoListaFiltroDraft to apply.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

data class ConteoFiltrosCallbacks(
    val onCerrar: () -> Unit = {},
    val onAplicar: (ConteoListaFiltroDraft) -> Unit = {},
    val onLimpiar: () -> Unit = {},
    val onReintentarBodegas: () -> Unit = {},
)
