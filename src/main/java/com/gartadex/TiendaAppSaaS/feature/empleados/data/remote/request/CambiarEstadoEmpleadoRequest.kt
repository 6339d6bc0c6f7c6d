/*
 * Serializable request body with a required estado and an optional motivo that defaults to null.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class CambiarEstadoEmpleadoRequest(
    val estado: String,
    val motivo: String? = null
)
