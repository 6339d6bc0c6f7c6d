package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/** Totales de la venta en curso. */
@Serializable
data class TotalesPantalla(
    val cantidadLineas: Int,
    val totalItems: String,
    val subtotal: Long,
    val ahorro: Long = 0L,
    val total: Long,
)
