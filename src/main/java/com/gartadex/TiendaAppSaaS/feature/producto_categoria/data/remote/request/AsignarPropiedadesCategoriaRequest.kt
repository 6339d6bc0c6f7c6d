/*
 * Serializable request body carrying a list of Long ids, propiedadesIds, to assign.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class AsignarPropiedadesCategoriaRequest(
    val propiedadesIds: List<Long>
)
