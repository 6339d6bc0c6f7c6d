/*
 * Holds one combo component for kotlinx serialization, with costoReferencia and precioReferencia
 * encoded and decoded through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only productoId must be present when decoding; absent fields take their defaults, so a missing
 * cantidad becomes 0.0 and a missing activo becomes true.
 */
@Serializable
data class ComboComponenteResponse(
    val productoId: Long,
    val nombreProducto: String? = null,
    val presentacionId: Long? = null,
    val nombrePresentacion: String? = null,
    val factorConversion: Double? = null,
    val cantidad: Double = 0.0,
    @Serializable(with = DecimalSerializer::class)
    val costoReferencia: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val precioReferencia: Decimal? = null,
    val stockActual: Double? = null,
    val activo: Boolean = true
)
