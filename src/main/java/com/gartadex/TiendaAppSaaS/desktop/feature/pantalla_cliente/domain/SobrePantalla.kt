package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Sobre serializable de un mensaje para la pantalla del cliente: versión [v], [tipo] de mensaje,
 * [posUuid] y [sesionId] de origen, número de secuencia [seq], instante de emisión [emitidoEn]
 * y el [payload] en JSON.
 */
@Serializable
data class SobrePantalla(
    val v: Int = 1,
    val tipo: String = "",
    val posUuid: String = "",
    val sesionId: String = "",
    val seq: Long = 0,
    val emitidoEn: String = "",
    val payload: JsonObject = JsonObject(emptyMap()),
)
