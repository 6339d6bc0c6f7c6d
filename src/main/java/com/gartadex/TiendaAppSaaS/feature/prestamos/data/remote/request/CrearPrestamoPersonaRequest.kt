/*
 * Serializable request body carrying a required name plus an optional phone and note, both null
 * when omitted.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class CrearPrestamoPersonaRequest(
    val nombre: String,
    val telefono: String? = null,
    val nota: String? = null,
)
