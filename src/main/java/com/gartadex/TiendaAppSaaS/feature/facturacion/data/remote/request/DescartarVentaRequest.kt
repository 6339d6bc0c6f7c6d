/*
 * Serializable body with a single optional motivo, which stays null when the caller leaves it out.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class DescartarVentaRequest(
    val motivo: String? = null
)
