/*
 * Serializable request body holding an employee's permissions as a list of strings.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ActualizarPermisosEmpleadoRequest(
    val permisos: List<String>
)
