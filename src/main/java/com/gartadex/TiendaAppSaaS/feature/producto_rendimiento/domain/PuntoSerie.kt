package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain

import kotlinx.datetime.LocalDateTime

/** Un punto de la serie temporal de unidades/ventas. */
data class PuntoSerie(
    val inicio: LocalDateTime,
    val etiqueta: String,
    val unidades: Double,
    val ventasQ: Double,
)
