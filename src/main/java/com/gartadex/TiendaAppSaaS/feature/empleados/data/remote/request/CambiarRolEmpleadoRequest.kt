/*
 * A kotlinx-serializable request body that holds only a list of Long role ids, in the rolIds
 * field.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request

import kotlinx.serialization.Serializable

@Serializable data class CambiarRolEmpleadoRequest(val rolIds: List<Long>)
