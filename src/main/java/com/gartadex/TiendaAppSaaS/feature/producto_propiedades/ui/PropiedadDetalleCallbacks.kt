/*
 * Bundles the property-detail actions; each callback defaults to a no-op, so callers supply only
 * the ones they handle.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

data class PropiedadDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onEditar: () -> Unit = {},
    val onDesactivar: () -> Unit = {},
    val onReactivar: () -> Unit = {},
    val onEliminarFisico: () -> Unit = {},
)
