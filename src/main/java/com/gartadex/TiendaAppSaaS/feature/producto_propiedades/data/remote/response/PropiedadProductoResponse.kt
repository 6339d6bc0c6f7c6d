/*
 * Models one product property decoded from a remote response, including its optional list of
 * options.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Only id must be present; absent fields decode to their defaults.
 */
@Serializable
data class PropiedadProductoResponse(
    val id: Long,
    val nombre: String = "",
    val tipoDato: String = "",
    val unidadMedida: String? = null,
    val icono: String? = null,
    val esFiltrable: Boolean? = null,
    val generaVariante: Boolean? = null,
    val estado: Boolean? = null,
    val fechaCreacion: String? = null,
    val opciones: List<PropiedadOpcionResponse>? = null
)
