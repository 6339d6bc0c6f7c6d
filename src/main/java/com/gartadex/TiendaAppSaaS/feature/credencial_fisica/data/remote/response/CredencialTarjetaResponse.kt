package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Datos impresos en la tarjeta de una credencial física.
 */
@Serializable
data class CredencialTarjetaResponse(
    val uuid: String = "",
    val username: String? = null,
    val nombreCompleto: String? = null,
    val cargo: String? = null,
    val departamento: String? = null,
    val empresaNombre: String? = null
)
