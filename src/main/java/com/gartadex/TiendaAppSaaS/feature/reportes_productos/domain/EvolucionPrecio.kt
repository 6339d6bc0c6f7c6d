/*
 * Pairs a presentation id and name with its list of PuntoPrecio points.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

data class EvolucionPrecio(
    val presentacionId: Long,
    val nombre: String,
    val puntos: List<PuntoPrecio>
)
