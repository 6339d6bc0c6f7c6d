/*
 * Immutable value holder for one product's report data: name, optional category, image and base
 * unit, reference cost, whether stock is tracked, and current stock.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class FichaProducto(
    val id: Long,
    val nombre: String,
    val categoriaNombre: String?,
    val imagenUrl: String?,
    val precioCostoReferencia: Decimal,
    val unidadBaseNombre: String?,
    val unidadBaseAbreviatura: String?,
    val controlaStock: Boolean,
    val stockActual: Decimal,
)
