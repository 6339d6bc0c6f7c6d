/*
 * Two flags saying whether a property row allows managing and physical deletion.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

data class PropiedadFilaPermisos(
    val gestionar: Boolean,
    val eliminarFisico: Boolean,
)
