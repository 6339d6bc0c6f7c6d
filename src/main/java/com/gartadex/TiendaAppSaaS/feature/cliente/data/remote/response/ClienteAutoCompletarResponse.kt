package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response

import kotlinx.serialization.Serializable

/**
 * One row of the POS customer list (clientes/pos-lista), searched locally for autocomplete. Only id
 * and nombreCompleto are required.
 */
@Serializable
data class ClienteAutoCompletarResponse(
    val id: Long,
    val nombreCompleto: String,
    val nombreNegocio: String? = null,
    val nit: String? = null,
    val telefono: String? = null,
    val correo: String? = null,
    val tipoCliente: String? = null,
    val nombreSegmentoUbicacion: String? = null,
)
