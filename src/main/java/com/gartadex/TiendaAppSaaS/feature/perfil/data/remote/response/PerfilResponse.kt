package com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Perfil del usuario del token (GET perfil). Los campos que faltan decodifican a null o a su valor por defecto.
 */
@Serializable
data class PerfilResponse(
    val nombres: String? = null,
    val apellidos: String? = null,
    val email: String? = null,
    val telefono: String? = null,
    val fechaNacimiento: String? = null,
    val urlFotoPerfil: String? = null,
    val empresaNombre: String? = null,
    val roles: List<String>? = null,
    val estadoEnEmpresa: Boolean? = null,
    val fechaIngreso: String? = null,
    val sesionesActivas: Long = 0,
    val requiereCambioPassword: Boolean = false
)
