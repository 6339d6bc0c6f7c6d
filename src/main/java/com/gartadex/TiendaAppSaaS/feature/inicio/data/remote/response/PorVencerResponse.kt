package com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.response

import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.VencimientoLoteResponse
import kotlinx.serialization.Serializable

/**
 * Respuesta con los lotes por vencer.
 * Reutilizamos [VencimientoLoteResponse] del paquete inventario.
 */
@Serializable
data class PorVencerResponse(
    val total: Long = 0,
    val diasAlerta: Int = 30,
    val items: List<VencimientoLoteResponse>? = null
)
