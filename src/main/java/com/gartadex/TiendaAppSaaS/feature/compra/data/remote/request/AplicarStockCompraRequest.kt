/*
 * Serializable request body whose only field, bodegaId, is optional and null by default.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class AplicarStockCompraRequest(
    val bodegaId: Long? = null
)
