/*
 * Product filter option whose data-class equality compares id, nombre and codigoInterno together.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

data class ProductoFiltroOpcion(
    val id: Long,
    val nombre: String,
    val codigoInterno: String
)
