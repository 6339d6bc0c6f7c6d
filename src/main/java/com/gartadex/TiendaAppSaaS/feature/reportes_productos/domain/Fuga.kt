/*
 * Immutable record pairing one product's id and name with its margin percentage and a quantity in
 * base units.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class Fuga(
    val productoId: Long,
    val nombre: String,
    val margenPct: Decimal,
    val unidadesBase: Decimal,
)
