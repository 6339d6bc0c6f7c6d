package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity

import kotlinx.serialization.Serializable

/**
 * Una figura de un nivel, guardada como JSON en ComboNivelSyncEntity.figurasJson.
 */
@Serializable
data class FiguraNivelJson(
    val productoId: Long,
    val presentacionId: Long,
    val cantidadDefault: Double = 0.0,
    val orden: Int = 0
)
