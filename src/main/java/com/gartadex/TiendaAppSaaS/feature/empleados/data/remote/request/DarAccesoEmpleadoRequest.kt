/*
 * A kotlinx-serializable request body that pairs a username string with a list of Long role ids.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request

import kotlinx.serialization.Serializable

@Serializable data class DarAccesoEmpleadoRequest(val username: String, val rolIds: List<Long>)
