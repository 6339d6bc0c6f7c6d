/*
 * Serializable request body that carries the list of property value items to update.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ActualizarValoresPropiedadRequest(
    val valores: List<ValorPropiedadItemRequest>
)
