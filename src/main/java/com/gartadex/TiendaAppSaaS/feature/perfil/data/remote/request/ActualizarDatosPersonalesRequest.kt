/*
 * Serializable payload with required nombres and apellidos, while telefono and fechaNacimiento are
 * nullable strings.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ActualizarDatosPersonalesRequest(
    val nombres: String,
    val apellidos: String,
    val telefono: String?,
    val fechaNacimiento: String?
)
