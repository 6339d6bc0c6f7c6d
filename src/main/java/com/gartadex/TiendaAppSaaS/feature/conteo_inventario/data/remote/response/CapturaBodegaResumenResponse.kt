/*
 * Decodes a per-warehouse capture summary with kotlinx.serialization, and every field is nullable
 * and reads as null when missing.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

@Serializable
data class CapturaBodegaResumenResponse(
    val bodegaId: Long? = null,
    val bodegaNombre: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadBase: Decimal? = null,
    val capturas: Long? = null,
)
