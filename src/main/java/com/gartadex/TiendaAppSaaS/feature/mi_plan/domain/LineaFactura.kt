package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Una línea de detalle de una factura.
 */
data class LineaFactura(
    val descripcion: String,
    val cantidad: Decimal,
    val precioUnitario: Decimal,
    val subtotal: Decimal
)
