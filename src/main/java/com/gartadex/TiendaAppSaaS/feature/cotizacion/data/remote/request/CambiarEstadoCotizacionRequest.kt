package com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request

import kotlinx.serialization.Serializable

/** Nuevo estado de una cotización (valor de EstadoCotizacion). */
@Serializable
data class CambiarEstadoCotizacionRequest(
    val estado: String
)
