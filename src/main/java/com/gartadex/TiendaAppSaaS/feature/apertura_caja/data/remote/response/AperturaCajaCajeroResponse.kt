package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response

import kotlinx.serialization.Serializable

/** Vista de cajero de una apertura (`aperturas-caja/{id}`): solo el cajero dueño del turno. */
@Serializable
data class AperturaCajaCajeroResponse(
    val id: Long,
    val usuarioCajeroId: Long = 0,
)
