/*
 * Decodes a desde/hasta string pair; missing keys default to null.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class PeriodoResponse(
    val desde: String? = null,
    val hasta: String? = null
)
