/*
 * Holds an associated product decoded with kotlinx.serialization; only id is required, and absent
 * fields fall back to their defaults.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class ProductoAsociadoResponse(
    val id: Long,
    val codigoInterno: String? = null,
    val nombre: String = "",
    val activo: Boolean = true
)
