/*
 * Holds one tracking entry that kotlinx.serialization decodes from a response.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Defaults make every key optional, so absent keys decode to null or empty strings instead of
 * failing.
 */
@Serializable
data class VentaTrackingSeguimientoResponse(
    val estadoAnterior: String? = null,
    val estadoNuevo: String = "",
    val nota: String? = null,
    val fecha: String = "",
    val registradoPorNombre: String? = null
)
