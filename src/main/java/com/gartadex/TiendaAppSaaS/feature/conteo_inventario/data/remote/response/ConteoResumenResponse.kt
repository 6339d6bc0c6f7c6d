/*
 * Describes the shape of one summary record in a remote response, decoded with
 * kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Only id is required; every other property defaults to null, so a payload that omits those keys
 * still decodes, while a payload that omits id fails to decode. fechaCreacion stays an unparsed
 * string.
 */
@Serializable
data class ConteoResumenResponse(
    val id:              Long,
    val codigo:          String? = null,
    val tipo:            String? = null,
    val estado:          String? = null,
    val bodegaId:        Long? = null,
    val bodegaNombre:    String? = null,
    val conteoGeneral:   Boolean? = null,
    val asignadoA:       Long? = null,
    val asignadoANombre: String? = null,
    val creadoPor:       Long? = null,
    val creadoPorNombre: String? = null,
    val totalItems:      Int? = null,
    val fechaCreacion:   String? = null,
    val observacion:     String? = null,
)
