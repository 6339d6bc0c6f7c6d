/*
 * Serializable payload whose only field is the required codigoCorto string.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class CambiarCodigoCredencialRequest(
    val codigoCorto: String
)
