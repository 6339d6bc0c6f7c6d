package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response

import kotlinx.serialization.Serializable

/**
 * DTO de respuesta del backend para el listado de credenciales físicas.
 */
@Serializable
data class CredencialFisicaListResponse(
    val id               : Long,
    val uuid             : String  = "",
    val usuarioEmpresaId : Long    = 0L,
    val nombreEmpleado   : String? = null,
    val etiqueta         : String? = null,
    val estado           : String  = "",
    val tipoCredencial   : String? = null,
    val codigoCorto      : String? = null,
    val fechaEmision     : String? = null,
    val fechaExpiracion  : String? = null,
    val ultimoUso        : String? = null
)
