package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import kotlinx.datetime.LocalDate

/** Rendimiento de ventas del producto en el rango, frente al período anterior. */
data class VentaPeriodo(
    val rango: RangoFecha,
    val desde: LocalDate,
    val hasta: LocalDate,
    val unidades: Double,
    val ventasQ: Double,
    val unidadesAnterior: Double,
    val ventasQAnterior: Double,
    val deltaUnidadesPct: Double?,
    val deltaVentasPct: Double?,
)
