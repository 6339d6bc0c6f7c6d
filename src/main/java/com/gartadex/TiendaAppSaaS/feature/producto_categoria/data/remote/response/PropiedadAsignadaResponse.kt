/*
 * A product property assigned to a category, as read from a remote response. Every field has a
 * default, so kotlinx.serialization can decode JSON that leaves any of them out.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadOpcionResponse
import kotlinx.serialization.Serializable

@Serializable
data class PropiedadAsignadaResponse(
    val propiedadId: Long = 0,
    val nombre: String = "",
    val tipoDato: String = "",
    val unidadMedida: String? = null,
    val icono: String? = null,
    val generaVariante: Boolean? = null,
    val origen: String = "",
    val opciones: List<PropiedadOpcionResponse>? = null
)
