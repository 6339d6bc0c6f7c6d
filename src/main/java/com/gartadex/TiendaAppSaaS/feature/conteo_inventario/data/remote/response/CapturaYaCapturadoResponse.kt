/*
 * Serializable summary holding a decimal base total, a capture count defaulting to zero, and an
 * optional porBodega breakdown list.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer

import kotlinx.serialization.Serializable

@Serializable
data class CapturaYaCapturadoResponse(
    @Serializable(with = DecimalSerializer::class)
    val totalBase: Decimal? = null,
    val totalCapturas: Long = 0,
    val porBodega: List<CapturaBodegaResumenResponse>? = null
)
