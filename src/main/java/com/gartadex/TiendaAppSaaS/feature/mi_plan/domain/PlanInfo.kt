package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Info de catálogo del plan (nombre, descripción, precios). */
data class PlanInfo(
    val id: Int?,
    val nombre: String,
    val descripcion: String?,
    val precioMensual: Decimal?,
    val precioAnual: Decimal?
)
