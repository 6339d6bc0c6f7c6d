/*
 * Describes one series point decoded with kotlinx.serialization; any field missing from the input
 * becomes null.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * unidades and ventasQ are read through DecimalSerializer, so their accepted JSON form depends on
 * that serializer.
 */
@Serializable
data class PuntoSerieResponse(
    val inicio: String? = null,
    val etiqueta: String? = null,
    @Serializable(with = DecimalSerializer::class) val unidades: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ventasQ: Decimal? = null
)
