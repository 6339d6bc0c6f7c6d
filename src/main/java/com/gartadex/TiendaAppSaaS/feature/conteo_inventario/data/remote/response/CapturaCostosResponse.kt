/*
 * Carries the reference base cost that a remote cost capture response sends back.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The decimal is read through DecimalSerializer, and a missing key leaves it null.
 */
@Serializable
data class CapturaCostosResponse(
    @Serializable(with = DecimalSerializer::class)
    val costoReferenciaBase: Decimal? = null
)
