/*
 * Models one product property, with its type and optional choices, decoded from a remote response.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Defaults make every field optional when decoding, so a missing tipoDato becomes TEXTO.
 */
@Serializable
data class PropiedadFinalResponse(
    val propiedadId: Long       = 0L,
    val nombre: String          = "",
    val tipoDato: String        = "TEXTO",
    val unidadMedida: String?   = null,
    val origen: String?         = null,
    val opciones: List<PropiedadOpcionResponse>? = null
)
