package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Cuerpo de `POST autorizar`: credencial de quien autoriza y la acción pedida.
 */
@Serializable
data class AutorizacionRequest(
    val uuid: String? = null,
    val codigoCorto: String? = null,
    val accion: String
)
