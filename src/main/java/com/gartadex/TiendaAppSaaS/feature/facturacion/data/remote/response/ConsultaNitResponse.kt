/*
 * Holds a NIT lookup reply; any JSON key that is missing falls back to its default, so a missing
 * encontrado reads as false.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class ConsultaNitResponse(
    val nit: String = "",
    val encontrado: Boolean = false,
    val nombre: String? = null,
    val mensaje: String? = null
)
