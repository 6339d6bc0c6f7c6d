package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import kotlinx.serialization.Serializable

/** Nuevo estado logístico de la venta. */
@Serializable
data class ActualizarEstadoLogisticoRequest(
    val estadoLogistico: EstadoLogistico,
)
