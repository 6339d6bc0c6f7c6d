package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import kotlinx.serialization.Serializable

/** La creación de un conteo devuelve solo el id del conteo nuevo. */
@Serializable
data class CrearConteoResponse(
    val id: Long
)
