/*
 * Bodega summary decoded from a remote response with kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Only id must be present in the payload; any other missing field falls back to its default of
 * empty, false or null.
 */
@Serializable
data class BodegaResumenResponse(
    val id: Long,
    val codigo: String = "",
    val nombre: String = "",
    val tipoBodega: String = "",
    val esPrincipal: Boolean = false,
    val activo: Boolean = false,
    val permiteVentaDirecta: Boolean = false,
    val urlImagen: String? = null,
    val fechaCreacion: String? = null
)
