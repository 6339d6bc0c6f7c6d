/*
 * Serializable request body carrying one required boolean, the incobrable flag.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class MarcarIncobrableRequest(
    val incobrable: Boolean,
)
