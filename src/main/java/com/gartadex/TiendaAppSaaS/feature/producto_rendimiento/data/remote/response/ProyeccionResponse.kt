/*
 * Carries a projection decoded from a remote response: expected, low and high Decimal values read
 * through DecimalSerializer, an intermittent flag, and day and sample counts.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so JSON that omits any key still decodes and leaves that
 * property null.
 */
@Serializable
data class ProyeccionResponse(
    @Serializable(with = DecimalSerializer::class)
    val esperada: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val baja: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val alta: Decimal? = null,
    val intermitente: Boolean? = null,
    val diasConVenta: Int? = null,
    val diasVentana: Int? = null,
    val muestras: Int? = null
)
