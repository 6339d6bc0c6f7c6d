package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

import kotlinx.datetime.LocalDateTime

/** Un punto histórico de precio de venta. */
data class PuntoPrecio(
    val fecha: LocalDateTime?,
    val precio: Decimal,
)
