/*
 * Serializable payload holding an emission date and a list of lines, with five optional fields
 * that default to null so callers may omit them.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class CrearCotizacionRequest(
    val fechaEmision: String,
    val lineas: List<LineaCotizacionRequest>,
    val uuidSync: String? = null,
    val clienteId: Long? = null,
    val nombreReferencia: String? = null,
    val fechaVencimiento: String? = null,
    val observacion: String? = null
)
