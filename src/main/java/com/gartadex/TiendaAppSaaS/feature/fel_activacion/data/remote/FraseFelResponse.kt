package com.gartadex.TiendaAppSaaS.feature.fel_activacion.data.remote

import kotlinx.serialization.Serializable

/** Frase FEL del emisor tal como la devuelve `fel/mi-activacion`. */
@Serializable
data class FraseFelResponse(
    val tipoFrase: Int? = null,
    val codigoEscenario: Int? = null,
)
