/*
 * Serializable sync record for one figure of a level: its product, presentation, default quantity
 * and order. Every field defaults to null, so a JSON object that omits any of them still decodes.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.sync

import kotlinx.serialization.Serializable

@Serializable
data class FiguraNivelSyncResponse(
    val productoId: Long? = null,
    val presentacionId: Long? = null,
    val cantidadDefault: Double? = null,
    val orden: Int? = null
)
