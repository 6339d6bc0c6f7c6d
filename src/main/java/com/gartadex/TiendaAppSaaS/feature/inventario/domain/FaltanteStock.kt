/*
 * Pairs one product's requested and available quantities with the sale stock lines that make up
 * the request.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class FaltanteStock(
    val productoId: Long,
    val nombre: String,
    val cantidadSolicitada: Decimal,
    val cantidadDisponible: Decimal,
    val origenes: List<LineaStockVenta>,
)
