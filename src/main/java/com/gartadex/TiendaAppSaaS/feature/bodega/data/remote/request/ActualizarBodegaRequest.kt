/*
 * Serializable request for updating a warehouse; every field is nullable and defaults to null, so
 * callers can set only some.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ActualizarBodegaRequest(
    val nombre: String? = null,
    val tipoBodega: String? = null,
    val ubicacion: String? = null,
    val descripcion: String? = null,
    val permiteVentaDirecta: Boolean? = null
)
