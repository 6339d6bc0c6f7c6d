package com.gartadex.TiendaAppSaaS.feature.inventario.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Cantidad de un lote en una bodega — dato del backend, nunca calculado aquí. */
data class LoteBodegaCantidad(
    val nombreBodega: String,
    val cantidadDisponible: Decimal,
)
