package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Respuesta de aplicar costos a una compra.
 */
@Serializable
data class AplicarCostosCompraResponse(
    val productosActualizados: Int = 0,
    val lineasOmitidasPorFaltante: Int = 0
)
