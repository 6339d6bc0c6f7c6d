/*
 * Serializable item returned by the combo listing: a required id, with name and color hex that
 * become null when absent from the payload.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class SegmentoUbicacionComboResponse(
    val id: Long,
    val nombre: String? = null,
    val colorHex: String? = null
)
