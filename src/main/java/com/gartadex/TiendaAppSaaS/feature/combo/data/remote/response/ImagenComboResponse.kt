/*
 * Kotlinx-serializable response model carrying one optional combo image URL.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response

import kotlinx.serialization.Serializable

/**
 * The null default makes the field optional, so JSON without urlImagenFull still decodes.
 */
@Serializable
data class ImagenComboResponse (
    val urlImagenFull: String? = null
)
