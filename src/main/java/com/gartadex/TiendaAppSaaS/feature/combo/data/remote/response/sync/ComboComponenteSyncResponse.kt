/*
 * Holds one combo component entry decoded from a sync response with kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.sync

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when keys are missing: ids become 0L, other fields null.
 */
@Serializable
data class ComboComponenteSyncResponse(
    val comboId: Long = 0L,
    val productoId: Long = 0L,
    val presentacionId: Long? = null,
    val cantidad: Double? = null,
    val orden: Int? = null,
)
