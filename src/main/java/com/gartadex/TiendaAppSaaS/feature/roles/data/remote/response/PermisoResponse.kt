/*
 * Decodes one permission with kotlinx.serialization; only id is required, and missing text fields
 * become empty strings.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class PermisoResponse(
    val id: Long,
    val codigo: String = "",
    val descripcion: String = "",
    val modulo: String = ""
)
