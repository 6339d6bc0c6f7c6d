package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Resumen de facturas pendientes. */
data class FacturasPendientes(
    val cantidad: Long,
    val total: Decimal,
    val proximoVencimiento: String?,
    val hayVencidas: Boolean,
)
