/*
 * Holds one sale line's stock demand: the product, its base quantity, whether it controls stock,
 * and optional presentation and unit details.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class LineaStockVenta(
    val productoId: Long,
    val cantidadBase: Decimal,
    val nombre: String,
    val controlaStock: Boolean,
    val factorConversion: Decimal? = null,
    val presentacionNombre: String? = null,
    val unidadAbreviatura: String? = null,
    val cantidadPresentacion: Decimal? = null,
)
