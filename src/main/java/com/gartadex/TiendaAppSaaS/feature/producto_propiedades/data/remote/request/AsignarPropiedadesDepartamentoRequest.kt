/*
 * Serializable request body carrying the ids of the properties to assign to a department.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class AsignarPropiedadesDepartamentoRequest(
    val propiedadesIds: List<Long>
)
