/*
 * Holds one decoded detail record from a remote response, with its date fields kept as unparsed
 * strings.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding fails when it is absent; other missing keys fall back to
 * empty, false or null.
 */
@Serializable
data class BodegaDetalleResponse(
    val id: Long,
    val codigo: String = "",
    val nombre: String = "",
    val tipoBodega: String = "",
    val esPrincipal: Boolean = false,
    val activo: Boolean = false,
    val permiteVentaDirecta: Boolean = false,
    val eliminado: Boolean = false,
    val ubicacion: String? = null,
    val descripcion: String? = null,
    val urlImagen: String? = null,
    val tamanoImagenBytes: Long? = null,
    val fechaCreacion: String? = null,
    val fechaActualizacion: String? = null
)
