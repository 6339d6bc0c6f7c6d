/*
 * Holds the count and item context that a remote capture response sends back.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so JSON with missing keys still decodes.
 */
@Serializable
data class CapturaContextoConteoResponse(
    val conteoId: Long? = null,
    val codigo: String? = null,
    val estado: String? = null,
    val tipo: String? = null,
    val itemId: Long? = null,
    val estadoItem: String? = null
)
