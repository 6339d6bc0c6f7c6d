/*
 * Serializable pair of token and URL; missing fields decode as empty strings.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class TrackingLinkResponse(
    val token: String = "",
    val url: String = ""
)
