/*
 * Models one product property value received from a remote response, decoded with
 * kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the payload decode as 0 or null instead of
 * failing deserialization.
 */
@Serializable
data class ValorPropiedadProductoResponse(
    val id: Long = 0L,
    val propiedadId: Long = 0L,
    val propiedadNombre: String? = null,
    val tipoDato: String? = null,
    val unidadMedida: String? = null,
    val icono: String? = null,
    val opcionId: Long? = null,
    val opcionValor: String? = null,
    val opcionColorRgba: String? = null,
    val valorTexto: String? = null,
    val valor: String? = null
)
