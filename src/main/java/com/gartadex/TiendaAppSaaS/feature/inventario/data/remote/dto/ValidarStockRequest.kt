/*
 * Serializable request holding the stock items to validate and an optional bodegaId, which is null
 * when omitted.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ValidarStockRequest(
    val bodegaId: Long? = null,
    val items: List<ValidarStockItemRequest>,
)
