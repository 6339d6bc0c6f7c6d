/*
 * Serializable credential status: any field missing when decoded falls back to no credential, with
 * a null short code and state.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class MiCredencialResponse(
    val tieneCredencial: Boolean = false,
    val codigoCorto: String? = null,
    val estado: String? = null
)
