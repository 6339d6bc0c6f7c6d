/*
 * Immutable value whose precioPlan and totalComplementos are always present, while ciclo, ajuste
 * and total may be null.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class Cobro(
    val ciclo: CicloFacturacion?,
    val precioPlan: Decimal,
    val totalComplementos: Decimal,
    val ajuste: Decimal?,
    val total: Decimal?,
)
