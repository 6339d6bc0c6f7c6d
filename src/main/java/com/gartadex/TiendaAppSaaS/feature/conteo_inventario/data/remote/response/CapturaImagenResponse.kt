/*
 * Decodes an image reference with kotlinx.serialization; every field defaults to null, so payloads
 * missing any key still decode.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class CapturaImagenResponse(
    val nombreImagen: String? = null,
    val urlThumbnail: String? = null,
    val urlFull: String? = null
)
