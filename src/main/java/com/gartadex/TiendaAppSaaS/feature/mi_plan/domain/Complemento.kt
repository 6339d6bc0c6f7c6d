package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Una línea del desglose de complementos. */
data class Complemento(
    val etiqueta: String,
    val cantidad: Int,
    val precioUnitario: Decimal,
    val subtotal: Decimal,
    val cortesia: Boolean,
)
