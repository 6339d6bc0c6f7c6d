package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request

import kotlinx.serialization.Serializable

/**
 * DTO para envío al backend.
 */
@Serializable
data class PropiedadProductoRequest(
    val nombre: String,
    val tipoDato: String,
    val unidadMedida: String? = null,
    val icono: String? = null,
    val esFiltrable: Boolean,
    val generaVariante: Boolean,
    val opciones: List<String>? = null
)
