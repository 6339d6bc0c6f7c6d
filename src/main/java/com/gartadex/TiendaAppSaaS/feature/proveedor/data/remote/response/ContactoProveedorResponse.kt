/*
 * Holds one supplier contact decoded from a remote response; only id must be present, and any
 * absent field takes its declared default.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class ContactoProveedorResponse(
    val id: Long,
    val nombreCompleto: String = "",
    val telefono: String? = null,
    val telefonoSecundario: String? = null,
    val cargo: String? = null,
    val correo: String? = null,
    val nota: String? = null,
    val estado: Boolean = true
)
